/*
 * A status line reading "<name> left" for the given participant identity.
 */
package com.milerex.fluidguy.twiliochatnew.messages;

public class LeftStatusMessage extends StatusMessage {

    public LeftStatusMessage(String identity) {
        super(identity, "left");
    }
}

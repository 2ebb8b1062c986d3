/*
 * A status line reading "<name> joined" for the given participant identity.
 */
package com.milerex.fluidguy.twiliochatnew.messages;

public class JoinedStatusMessage extends StatusMessage {

    public JoinedStatusMessage(String identity) {
        super(identity, "joined");
    }
}

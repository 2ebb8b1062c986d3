/*
 * A callback pair: done on success, and error with a message.
 */
package com.milerex.fluidguy.interfaces;

public interface DoneListener {

    void done();

    void error(String message);
}

package com.milerex.fluidguy.event;

/**
 * Asks for a translation of a text into the user's chat language.
 */
public class TranslateEvent {

    private final String input;

    public TranslateEvent(String input) {
        this.input = input;
    }

    public String getInput() {
        return input;
    }
}

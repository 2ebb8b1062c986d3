package com.milerex.fluidguy.model;

/**
 * The translation service's token reply.
 */
public class Translate {

    private String token;

    public String getToken() {
        return token;
    }
}

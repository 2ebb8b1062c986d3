package com.milerex.fluidguy.event;

/**
 * Asks for the name of the user with this id.
 */
public class GetUser {

    private final String id;

    public GetUser(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}

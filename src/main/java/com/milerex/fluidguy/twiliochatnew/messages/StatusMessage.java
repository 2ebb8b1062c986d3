/*
 * Status lines built from a participant identity and an action word that each subclass fixes.
 */
package com.milerex.fluidguy.twiliochatnew.messages;

import com.milerex.fluidguy.Utils.Constants;

import org.json.JSONObject;

/**
 * A line telling what a participant did: "<name> <action>".
 */
public abstract class StatusMessage implements ChatMessage {

    private final String identity;
    private final String action;

    protected StatusMessage(String identity, String action) {
        this.identity = identity;
        this.action = action;
    }

    @Override
    public String getMessageBody() {
        // Looks the identity up in the shared map that the chat screen fills from the question's
        // members, keyed by id to "fname lname"; with no map or no entry the raw identity shows,
        // e.g. "u1 left".
        String name = Constants.sharetoobjectchatlist != null ? Constants.sharetoobjectchatlist.get(identity) : null;
        return (name != null ? name : identity) + " " + action;
    }

    @Override
    public JSONObject getAttributes() {
        return new JSONObject();
    }

    @Override
    public String getSid() {
        return null;
    }

    @Override
    public String getAuthor() {
        return identity;
    }

    @Override
    public String getTimeStamp() {
        return null;
    }
}

package com.milerex.fluidguy.event;

/**
 * The video room that an incoming call asks to join: its name, "audio" or "video", and the question.
 */
public class TwilioRoomEvent {

    private final String roomName;
    private final String callType;
    private final String questionId;

    public TwilioRoomEvent(String roomName, String callType, String questionId) {
        this.roomName = roomName;
        this.callType = callType;
        this.questionId = questionId;
    }
}

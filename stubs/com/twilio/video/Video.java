/*
 * Stand-in for Twilio's Video SDK (com.twilio:video-android), which no registry serves, for a
 * service that can't be had here: a room is joined and left through a small replacement of that
 * service, the backend stand-in's twilio/rooms routes at the address that the app's
 * twilio_service_url setting names, which keep who is in each room. The camera and the
 * microphone are the phone's devices: no track is captured, sent or rendered.
 */
package com.twilio.video;

import android.content.Context;

public class Video {

    /** Joins the room that the options name; the listener hears on the main thread whether it did. */
    public static Room connect(Context context, ConnectOptions options, Room.Listener listener) {
        String serviceUrl = context.getString(context.getResources().getIdentifier("twilio_service_url", "string", context.getPackageName()));
        Room room = new Room(serviceUrl + "rooms/" + options.roomName + "/participants", options, listener);
        room.send("POST", () -> listener.onConnected(room), failure -> listener.onConnectFailure(room, failure));
        return room;
    }
}

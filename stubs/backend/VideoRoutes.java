/*
 * Backend stand-in: video sessions (see BackendServer), and a stand-in for Twilio's Video service,
 * which can't be had, for the Video SDK stand-in (stubs/com/twilio/video). data.videoRooms holds
 * the calls: {_id: the room's name, questionId, type, caller, callee, participants: [identity],
 * push}. push is the data of the call push that FCM brings the callee's phone; FCM can't be had,
 * so it is kept here for the host, or a test, to deliver.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.Instant;

class VideoRoutes {

    static void register(BackendServer server) {
        // POST videosession {rep}: a question for the session and its room, where the caller is called from
        server.route("POST", "videosession", request -> {
            JsonObject user = server.userOf(request);
            if (user == null) return BackendServer.Reply.unauthorized();
            JsonObject rep = server.find("users", request.json().get("rep").getAsString());
            if (rep == null) return new BackendServer.Reply(404, null);
            JsonArray questions = server.data.getAsJsonArray("questions");
            JsonObject question = new JsonObject();
            question.addProperty("_id", "qnew" + (questions.size() + 1));
            question.add("companyid", user.get("companyid"));
            question.addProperty("title", "Video session");
            question.addProperty("status", "open");
            question.add("userid", user.get("_id"));
            question.add("sharedWith", new JsonArray());
            question.getAsJsonArray("sharedWith").add(rep.get("_id"));
            question.addProperty("createdAt", Instant.now().toString());
            questions.add(question);
            String name = "room-" + question.get("_id").getAsString();
            JsonObject push = new JsonObject();
            push.addProperty("callType", "video");
            push.addProperty("roomName", name);
            push.add("id", question.get("_id"));
            push.addProperty("message", user.get("fname").getAsString() + " " + user.get("lname").getAsString() + " is calling");
            JsonObject room = new JsonObject();
            room.addProperty("_id", name);
            room.add("questionId", question.get("_id"));
            room.addProperty("type", "video");
            room.add("caller", user.get("_id"));
            room.add("callee", rep.get("_id"));
            room.add("participants", new JsonArray());
            room.add("push", push);
            ChatRoutes.collection(server, "videoRooms").add(room);
            return BackendServer.Reply.ok(room);
        });
        // GET videosession/{room}: the call, with its caller's and callee's names
        server.route("GET", "videosession/([^/]+)", request -> {
            if (server.userOf(request) == null) return BackendServer.Reply.unauthorized();
            JsonObject room = room(server, request);
            if (room == null) return new BackendServer.Reply(404, null);
            JsonObject reply = room.deepCopy();
            for (String party : new String[]{"caller", "callee"}) {
                reply.add(party, ChatRoutes.publicUser(server.find("users", room.get(party).getAsString())));
            }
            return BackendServer.Reply.ok(reply);
        });
        // Twilio Video: POST twilio/rooms/{name}/participants joins the room, DELETE leaves it; both answer who is in it
        server.route("POST", "twilio/rooms/([^/]+)/participants", request -> join(server, request, true));
        server.route("DELETE", "twilio/rooms/([^/]+)/participants", request -> join(server, request, false));
    }

    private static BackendServer.Reply join(BackendServer server, BackendServer.Request request, boolean join) {
        String identity = TwilioRoutes.identity(server, request);
        if (identity == null) return BackendServer.Reply.unauthorized();
        JsonObject room = room(server, request);
        if (room == null) return new BackendServer.Reply(404, null);
        JsonArray participants = room.getAsJsonArray("participants");
        participants.remove(new JsonPrimitive(identity));
        if (join) participants.add(identity);
        JsonObject reply = new JsonObject();
        reply.add("name", room.get("_id"));
        reply.add("participants", participants);
        return BackendServer.Reply.ok(reply);
    }

    private static JsonObject room(BackendServer server, BackendServer.Request request) {
        ChatRoutes.collection(server, "videoRooms");
        return server.find("videoRooms", request.path.group(1));
    }
}

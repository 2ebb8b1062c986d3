/*
 * Stand-in for Twilio's Conversations service, which can't be had: data.conversations with their
 * attributes, participants, messages and media, for the Conversations SDK stand-in
 * (stubs/com/twilio/conversations). A request's identity is the one that the tokens handed out
 * by chat/token (ChatRoutes) give its X-Twilio-Token header. It keeps each identity's device push token.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

class TwilioRoutes {

    static void register(BackendServer server) {
        server.route("GET", "twilio/identity", request -> {
            String identity = identity(server, request);
            if (identity == null) return BackendServer.Reply.unauthorized();
            JsonObject reply = new JsonObject();
            reply.addProperty("identity", identity);
            return BackendServer.Reply.ok(reply);
        });
        // POST twilio/pushtoken {token}: the device's push token, kept for the identity in data.pushTokens
        server.route("POST", "twilio/pushtoken", request -> {
            String identity = identity(server, request);
            if (identity == null) return BackendServer.Reply.unauthorized();
            if (!server.data.has("pushTokens")) server.data.add("pushTokens", new JsonObject());
            server.data.getAsJsonObject("pushTokens").add(identity, request.json().get("token"));
            return BackendServer.Reply.ok(new JsonObject());
        });
        // a conversation: {sid, attributes?, participants: [identity], messages: [{sid, author, body, attributes, dateCreated, media?}]}
        server.route("GET", "twilio/conversations/([^/]+)", request -> {
            if (identity(server, request) == null) return BackendServer.Reply.unauthorized();
            JsonObject conversation = server.find("conversations", request.path.group(1));
            if (conversation == null) return new BackendServer.Reply(404, null);
            return BackendServer.Reply.ok(shown(conversation));
        });
        // {conversations: [each conversation that the identity takes part in]}
        server.route("GET", "twilio/conversations", request -> {
            String identity = identity(server, request);
            if (identity == null) return BackendServer.Reply.unauthorized();
            JsonArray mine = new JsonArray();
            for (JsonElement conversation : server.data.getAsJsonArray("conversations")) {
                if (conversation.getAsJsonObject().getAsJsonArray("participants").contains(new JsonPrimitive(identity))) {
                    mine.add(shown(conversation.getAsJsonObject()));
                }
            }
            JsonObject reply = new JsonObject();
            reply.add("conversations", mine);
            return BackendServer.Reply.ok(reply);
        });
        server.route("POST", "twilio/conversations/([^/]+)/participants", request -> {
            String identity = identity(server, request);
            if (identity == null) return BackendServer.Reply.unauthorized();
            JsonObject conversation = server.find("conversations", request.path.group(1));
            if (conversation == null) return new BackendServer.Reply(404, null);
            QuestionRoutes.join(conversation.getAsJsonArray("participants"), new JsonPrimitive(identity));
            JsonObject reply = new JsonObject();
            reply.addProperty("identity", identity);
            return BackendServer.Reply.ok(reply);
        });
        // {body, attributes, media?}: stored with its sid, author and date
        server.route("POST", "twilio/conversations/([^/]+)/messages", request -> {
            String identity = identity(server, request);
            if (identity == null) return BackendServer.Reply.unauthorized();
            JsonObject conversation = server.find("conversations", request.path.group(1));
            if (conversation == null) return new BackendServer.Reply(404, null);
            JsonObject message = request.json();
            message.addProperty("sid", "IM" + UUID.randomUUID().toString().replace("-", ""));
            message.addProperty("author", identity);
            message.addProperty("dateCreated", now());
            conversation.getAsJsonArray("messages").add(message);
            return BackendServer.Reply.ok(message);
        });
        // POST twilio/media?filename=&contentType= with the file as the body: kept and served at /files/
        server.route("POST", "twilio/media", request -> {
            if (identity(server, request) == null) return BackendServer.Reply.unauthorized();
            String sid = "ME" + UUID.randomUUID().toString().replace("-", "");
            String filename = request.query.get("filename");
            String stored = sid + "_" + filename.replaceAll("[^A-Za-z0-9._-]", "_");
            server.storeFile(stored, request.body);
            JsonObject media = new JsonObject();
            media.addProperty("sid", sid);
            media.addProperty("contentType", request.query.get("contentType"));
            media.addProperty("filename", filename);
            media.addProperty("size", request.body.length);
            media.addProperty("url", ChatRoutes.fileUrl(request, stored));
            return BackendServer.Reply.ok(media);
        });
    }

    /** A conversation as the service shows it: its _id is its sid. */
    private static JsonObject shown(JsonObject conversation) {
        JsonObject shown = conversation.deepCopy();
        shown.add("sid", shown.remove("_id"));
        return shown;
    }

    /** ISO 8601 in UTC, to the second. */
    static String now() {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        return iso.format(new Date());
    }

    static String identity(BackendServer server, BackendServer.Request request) {
        JsonElement identity = ChatRoutes.tokens(server).get(String.valueOf(request.header("X-Twilio-Token")));
        return identity == null ? null : identity.getAsString();
    }
}

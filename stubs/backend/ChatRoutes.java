/*
 * Backend stand-in: the chat of a question (see BackendServer). It hands out the Twilio tokens
 * that TwilioRoutes takes, and keeps what the chat screen sends: annotations, uploads, SMS and
 * WhatsApp relays, read and sent marks, invited recipients. The translation service it stands in
 * for can't be had: its "translation" is the text marked with the target language.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class ChatRoutes {

    static void register(BackendServer server) {
        // GET chat/token: a token for the Twilio service; its identity is the user's _id
        server.route("GET", "chat/token", request -> {
            JsonObject user = server.userOf(request);
            if (user == null) return BackendServer.Reply.unauthorized();
            String token = UUID.randomUUID().toString();
            tokens(server).addProperty(token, user.get("_id").getAsString());
            return ok("token", token);
        });
        // GET question/twilio/{channelId}: the question of a conversation, with its members' names
        server.route("GET", "question/twilio/([^/]+)", request -> {
            if (server.userOf(request) == null) return BackendServer.Reply.unauthorized();
            JsonObject question = questionOf(server, request.path.group(1));
            if (question == null) return new BackendServer.Reply(404, null);
            JsonObject result = question.deepCopy();
            JsonArray members = new JsonArray();
            JsonArray ids = new JsonArray();
            ids.add(question.get("userid"));
            ids.addAll(question.getAsJsonArray("sharedWith"));
            for (JsonElement id : ids) members.add(publicUser(server.find("users", id.getAsString())));
            result.add("members", members);
            return results(result);
        });
        // PUT question/message.sent/twilio/{channelId} {userid, message}: the question's last message
        server.route("PUT", "question/message.sent/twilio/([^/]+)", request -> {
            JsonObject question = questionOf(server, request.path.group(1));
            if (server.userOf(request) == null) return BackendServer.Reply.unauthorized();
            if (question == null) return new BackendServer.Reply(404, null);
            question.add("lastMessage", request.json());
            return ok("status", "success");
        });
        // PUT question/message.read/twilio/{channelId} {userid}: when each user last read the chat
        server.route("PUT", "question/message.read/twilio/([^/]+)", request -> {
            JsonObject question = questionOf(server, request.path.group(1));
            if (server.userOf(request) == null) return BackendServer.Reply.unauthorized();
            if (question == null) return new BackendServer.Reply(404, null);
            if (!question.has("readBy")) question.add("readBy", new JsonObject());
            question.getAsJsonObject("readBy").addProperty(request.json().get("userid").getAsString(), TwilioRoutes.now());
            return ok("status", "success");
        });
        // POST question/message.delete/twilio/{channelId} {messageid}: a message's sid, or its media's
        server.route("POST", "question/message.delete/twilio/([^/]+)", request -> {
            if (server.userOf(request) == null) return BackendServer.Reply.unauthorized();
            JsonObject conversation = server.find("conversations", request.path.group(1));
            String id = request.json().get("messageid").getAsString();
            JsonArray messages = conversation == null ? new JsonArray() : conversation.getAsJsonArray("messages");
            for (int i = 0; i < messages.size(); i++) {
                JsonObject message = messages.get(i).getAsJsonObject();
                JsonObject media = message.getAsJsonObject("media");
                if (id.equals(message.get("sid").getAsString()) || (media != null && id.equals(media.get("sid").getAsString()))) {
                    messages.remove(i);
                    return ok("status", "success");
                }
            }
            return new BackendServer.Reply(404, null);
        });
        // POST question/sms/{questionId} {type, message, mediaSid}: relayed by SMS or WhatsApp
        server.route("POST", "question/sms/([^/]+)", request -> {
            JsonObject question = server.find("questions", request.path.group(1));
            if (server.userOf(request) == null) return BackendServer.Reply.unauthorized();
            if (question == null) return new BackendServer.Reply(404, null);
            if (!question.has("relayed")) question.add("relayed", new JsonArray());
            question.getAsJsonArray("relayed").add(request.json());
            return ok("status", "success");
        });
        // PUT question/{questionId}: the fields sent replace the question's
        server.route("PUT", "question/([^/]+)", request -> {
            JsonObject question = server.find("questions", request.path.group(1));
            if (server.userOf(request) == null) return BackendServer.Reply.unauthorized();
            if (question == null) return new BackendServer.Reply(404, null);
            for (Map.Entry<String, JsonElement> field : request.json().entrySet()) question.add(field.getKey(), field.getValue());
            return results(question);
        });
        // GET user/{id}: a user's public fields
        server.route("GET", "user/([^/]+)", request -> {
            if (server.userOf(request) == null) return BackendServer.Reply.unauthorized();
            JsonObject user = server.find("users", request.path.group(1));
            return user == null ? new BackendServer.Reply(404, null) : results(publicUser(user));
        });
        // POST classes/chat: an image message's annotations; GET classes/chat?where={...}: those matching
        server.route("POST", "classes/chat", request -> {
            if (server.userOf(request) == null) return BackendServer.Reply.unauthorized();
            JsonObject annotation = request.json();
            annotation.addProperty("objectId", UUID.randomUUID().toString());
            collection(server, "chatAnnotations").add(annotation);
            return ok("objectId", annotation.get("objectId").getAsString());
        });
        server.route("GET", "classes/chat", request -> {
            if (server.userOf(request) == null) return BackendServer.Reply.unauthorized();
            JsonObject where = JsonParser.parseString(request.query.getOrDefault("where", "{}")).getAsJsonObject();
            JsonArray found = new JsonArray();
            for (JsonElement annotation : collection(server, "chatAnnotations")) {
                boolean matches = true;
                for (Map.Entry<String, JsonElement> field : where.entrySet()) {
                    matches &= field.getValue().equals(annotation.getAsJsonObject().get(field.getKey()));
                }
                if (matches) found.add(annotation);
            }
            JsonObject reply = new JsonObject();
            reply.add("results", found);
            return BackendServer.Reply.ok(reply);
        });
        // POST upload/file (multipart "file"): kept and served at /files/{filename}
        server.route("POST", "upload/file", request -> {
            if (server.userOf(request) == null) return BackendServer.Reply.unauthorized();
            BackendServer.Part file = request.parts().get("file");
            String name = UUID.randomUUID().toString().substring(0, 8) + "_" + file.filename.replaceAll("[^A-Za-z0-9._-]", "_");
            server.storeFile(name, file.bytes);
            JsonObject reply = new JsonObject();
            reply.addProperty("filename", name);
            reply.addProperty("filesize", String.valueOf(file.bytes.length));
            return BackendServer.Reply.ok(reply);
        });
        // POST upload/twilio/thumbnail (multipart data {messageId, twilioChannelId}, file, format):
        // kept, and its address becomes the message's "thumbnail" attribute
        server.route("POST", "upload/twilio/thumbnail", request -> {
            if (server.userOf(request) == null) return BackendServer.Reply.unauthorized();
            Map<String, BackendServer.Part> parts = request.parts();
            JsonObject data = JsonParser.parseString(parts.get("data").text()).getAsJsonObject();
            String messageId = data.get("messageId").getAsString();
            String name = "thumbnail_" + messageId + "." + parts.get("format").text();
            server.storeFile(name, parts.get("file").bytes);
            JsonObject conversation = server.find("conversations", data.get("twilioChannelId").getAsString());
            for (JsonElement message : conversation == null ? new JsonArray() : conversation.getAsJsonArray("messages")) {
                if (messageId.equals(message.getAsJsonObject().get("sid").getAsString())) {
                    message.getAsJsonObject().getAsJsonObject("attributes").addProperty("thumbnail", fileUrl(request, name));
                }
            }
            return ok("status", "success");
        });
        // GET templatecategory?skip=&limit=: the template categories of the user's company
        server.route("GET", "templatecategory", request -> {
            JsonObject user = server.userOf(request);
            if (user == null) return BackendServer.Reply.unauthorized();
            List<JsonObject> categories = new ArrayList<>();
            for (JsonElement category : server.data.getAsJsonArray("templateCategories")) {
                if (category.getAsJsonObject().get("companyid").equals(user.get("companyid"))) categories.add(category.getAsJsonObject());
            }
            JsonObject reply = new JsonObject();
            reply.add("results", BackendServer.page(categories, request.query));
            return BackendServer.Reply.ok(reply);
        });
        // GET translate/token, then POST translate {q, target, token}
        server.route("GET", "translate/token", request -> {
            if (server.userOf(request) == null) return BackendServer.Reply.unauthorized();
            String token = UUID.randomUUID().toString();
            collection(server, "translateTokens").add(token);
            return ok("token", token);
        });
        server.route("POST", "translate", request -> {
            JsonObject input = request.json();
            if (!collection(server, "translateTokens").contains(input.get("token"))) return BackendServer.Reply.unauthorized();
            JsonObject translation = new JsonObject();
            translation.addProperty("translatedText", "[" + input.get("target").getAsString() + "] " + input.get("q").getAsString());
            JsonArray translations = new JsonArray();
            translations.add(translation);
            JsonObject data = new JsonObject();
            data.add("translations", translations);
            JsonObject reply = new JsonObject();
            reply.add("data", data);
            return BackendServer.Reply.ok(reply);
        });
    }

    /** The token -> identity map of the Twilio service stand-in. */
    static JsonObject tokens(BackendServer server) {
        if (!server.data.has("twilioTokens")) server.data.add("twilioTokens", new JsonObject());
        return server.data.getAsJsonObject("twilioTokens");
    }

    /** GET /files/{name} of the server the request came to. */
    static String fileUrl(BackendServer.Request request, String name) {
        return "http://" + request.header("Host") + "/files/" + name;
    }

    private static JsonArray collection(BackendServer server, String name) {
        if (!server.data.has(name)) server.data.add(name, new JsonArray());
        return server.data.getAsJsonArray(name);
    }

    private static JsonObject questionOf(BackendServer server, String channelId) {
        for (JsonElement question : server.data.getAsJsonArray("questions")) {
            if (new JsonPrimitive(channelId).equals(question.getAsJsonObject().get("twilioChannelId"))) return question.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject publicUser(JsonObject user) {
        JsonObject shown = new JsonObject();
        for (String field : new String[]{"_id", "fname", "lname"}) shown.add(field, user.get(field));
        return shown;
    }

    private static BackendServer.Reply ok(String key, String value) {
        JsonObject reply = new JsonObject();
        reply.addProperty(key, value);
        return BackendServer.Reply.ok(reply);
    }

    private static BackendServer.Reply results(JsonObject result) {
        JsonArray results = new JsonArray();
        results.add(result);
        JsonObject reply = new JsonObject();
        reply.add("results", results);
        return BackendServer.Reply.ok(reply);
    }
}

/*
 * Backend stand-in: asking a question (see BackendServer): the users to share it with, the
 * question categories, posting a question or a draft (a question gets its chat's conversation), and inviting more
 * people to a question.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Serves the question screens from the in-memory data that BackendServer holds, and every route
 * answers unauthorized when userOf finds no caller. Posting a question or a draft reads the
 * multipart part "data" and stores it with a generated id. A question, but not a draft, also gets
 * a conversation; when it has an image, that conversation starts with an image message, and the
 * question's annotations are kept for that message. Later, updatesalesrep finds the conversation
 * through the question's twilioChannelId and adds each new shareto id to both sharedWith and the
 * participants.
 */
class QuestionRoutes {

    static void register(BackendServer server) {
        // GET user?where={json}&skip=&limit=&sort=: {"results", "total_count"}, the caller left out
        server.route("GET", "user", request -> users(server, request, false));
        // GET search/user?field=fname,lname&query=&where=&skip=&limit=&sort=: those whose fields contain the query
        server.route("GET", "search/user", request -> users(server, request, true));

        // GET company/{id}/getQuestionCategoryGroups: {"categoryGroups": [{"group", "categories"}]}
        server.route("GET", "company/([^/]+)/getQuestionCategoryGroups", request -> {
            if (server.userOf(request) == null) return BackendServer.Reply.unauthorized();
            JsonObject company = server.find("companies", request.path.group(1));
            JsonObject reply = new JsonObject();
            reply.add("categoryGroups", company != null && company.has("categoryGroups") ? company.get("categoryGroups") : new JsonArray());
            return BackendServer.Reply.ok(reply);
        });

        // POST question, draft/question: multipart, the question's JSON in the part "data"
        server.route("POST", "question", request -> store(server, request, "questions"));
        server.route("POST", "draft/question", request -> store(server, request, "drafts"));

        // POST question/updatesalesrep/{id} {"shareto", "userid", "deviceType"}: the question is shared with shareto,
        // who join its sharedWith and its conversation
        server.route("POST", "question/updatesalesrep/([^/]+)", request -> {
            if (server.userOf(request) == null) return BackendServer.Reply.unauthorized();
            JsonObject question = server.find("questions", request.path.group(1));
            if (question == null) return new BackendServer.Reply(404, null);
            JsonArray shareto = request.json().getAsJsonArray("shareto");
            question.add("shareto", shareto);
            if (!question.has("sharedWith")) question.add("sharedWith", new JsonArray());
            JsonObject conversation = question.has("twilioChannelId") ? server.find("conversations", question.get("twilioChannelId").getAsString()) : null;
            for (JsonElement id : shareto) {
                join(question.getAsJsonArray("sharedWith"), id);
                if (conversation != null) join(conversation.getAsJsonArray("participants"), id);
            }
            return BackendServer.Reply.ok(question);
        });
    }

    private static BackendServer.Reply users(BackendServer server, BackendServer.Request request, boolean search) {
        JsonObject caller = server.userOf(request);
        if (caller == null) return BackendServer.Reply.unauthorized();
        Map<String, String> query = request.query;
        JsonObject where = JsonParser.parseString(query.getOrDefault("where", "{}")).getAsJsonObject();
        String[] fields = query.getOrDefault("field", "fname,lname").split(",");
        String text = query.getOrDefault("query", "").toLowerCase();
        List<JsonObject> users = new ArrayList<>();
        for (JsonElement element : server.data.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject().deepCopy();
            boolean matches = !user.get("_id").equals(caller.get("_id"));
            for (Map.Entry<String, JsonElement> condition : where.entrySet()) {
                matches &= condition.getValue().equals(user.get(condition.getKey()));
            }
            StringBuilder words = new StringBuilder();
            for (String field : fields) words.append(string(user, field)).append(' ');
            if (matches && (!search || words.toString().toLowerCase().contains(text))) {
                user.remove("accesstoken");
                users.add(user);
            }
        }
        String sort = query.getOrDefault("sort", "");
        Comparator<JsonObject> order = Comparator.comparing(user -> string(user, sort.replace("-", "")));
        users.sort(sort.startsWith("-") ? order.reversed() : order);
        JsonObject reply = new JsonObject();
        reply.add("results", BackendServer.page(users, query));
        reply.addProperty("total_count", users.size());
        return BackendServer.Reply.ok(reply);
    }

    /** Adds the id to the list unless it is in it. */
    static void join(JsonArray list, JsonElement id) {
        if (!list.contains(id)) list.add(id);
    }

    private static String string(JsonObject item, String field) {
        return item.has(field) && !item.get(field).isJsonNull() ? item.get(field).getAsString() : "";
    }

    /** Keeps the part "data" in the collection, with an id, the sender's company and id when it names none, and its time. */
    private static BackendServer.Reply store(BackendServer server, BackendServer.Request request, String collection) {
        JsonObject user = server.userOf(request);
        if (user == null) return BackendServer.Reply.unauthorized();
        String data = part(request, "data");
        if (data == null) return new BackendServer.Reply(400, null);
        JsonObject question = JsonParser.parseString(data).getAsJsonObject();
        if (!server.data.has(collection)) server.data.add(collection, new JsonArray());
        JsonArray stored = server.data.getAsJsonArray(collection);
        question.addProperty("_id", collection.charAt(0) + "new" + (stored.size() + 1));
        if (!question.has("companyid")) question.add("companyid", user.get("companyid"));
        if (!question.has("userid")) question.add("userid", user.get("_id"));
        question.addProperty("status", "open");
        question.addProperty("createdAt", Instant.now().toString());
        stored.add(question);
        if (collection.equals("questions")) startChat(server, request, question);
        JsonObject reply = new JsonObject();
        reply.addProperty("message", "Question created");
        reply.add("_id", question.get("_id"));
        return BackendServer.Reply.ok(reply);
    }

    /**
     * A posted question's conversation, with the asker and those it is shared with; a question with
     * a photo (its image, an uploaded file) starts it with the photo, its marks kept as the chat
     * keeps an image's.
     */
    private static void startChat(BackendServer server, BackendServer.Request request, JsonObject question) {
        String sid = "CH" + question.get("_id").getAsString();
        JsonArray sharedWith = question.has("shareto") ? question.getAsJsonArray("shareto") : new JsonArray();
        question.addProperty("twilioChannelId", sid);
        question.add("sharedWith", sharedWith.deepCopy());
        JsonObject conversation = new JsonObject();
        conversation.addProperty("_id", sid);
        JsonArray participants = new JsonArray();
        participants.add(question.get("userid"));
        participants.addAll(sharedWith);
        conversation.add("participants", participants);
        conversation.add("messages", new JsonArray());
        server.data.getAsJsonArray("conversations").add(conversation);
        if (!question.has("image")) return;
        String image = question.get("image").getAsString();
        JsonObject media = new JsonObject();
        media.addProperty("sid", "ME" + sid);
        media.addProperty("contentType", "image/jpeg");
        media.addProperty("filename", image);
        media.addProperty("url", ChatRoutes.fileUrl(request, image));
        JsonObject attributes = new JsonObject();
        attributes.addProperty("chattype", "questionchat");
        attributes.add("userId", question.get("userid"));
        JsonObject message = new JsonObject();
        message.addProperty("sid", "IM" + sid);
        message.add("author", question.get("userid"));
        message.addProperty("body", "Sent an image");
        message.add("attributes", attributes);
        message.addProperty("dateCreated", TwilioRoutes.now());
        message.add("media", media);
        conversation.getAsJsonArray("messages").add(message);
        JsonObject marks = new JsonObject();
        marks.addProperty("messageid", "IM" + sid);
        marks.add("annotations", question.has("annotations") ? question.get("annotations") : new JsonArray());
        ChatRoutes.collection(server, "chatAnnotations").add(marks);
    }

    /** The text of the part named name of a multipart/form-data body, or null. */
    private static String part(BackendServer.Request request, String name) {
        String type = request.header("Content-Type");
        if (type == null || !type.contains("boundary=")) return null;
        String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
        for (String part : new String(request.body, StandardCharsets.UTF_8).split(Pattern.quote(boundary))) {
            int start = part.indexOf("\r\n\r\n");
            if (start > 0 && part.substring(0, start).contains("name=\"" + name + "\"")) {
                return part.substring(start + 4, part.lastIndexOf("\r\n"));
            }
        }
        return null;
    }
}

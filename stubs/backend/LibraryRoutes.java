/*
 * Backend stand-in: the views of the library's documents (see BackendServer).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class LibraryRoutes {

    static void register(BackendServer server) {
        // POST library/view/{id}: the user opened the document (of the library or the feed); each user counts once
        server.route("POST", "library/view/([^/]+)", request -> {
            JsonObject user = server.userOf(request);
            if (user == null) return BackendServer.Reply.unauthorized();
            for (String collection : new String[]{"library", "feed"}) {
                if (!server.data.has(collection)) continue;
                JsonObject document = server.find(collection, request.path.group(1));
                if (document == null) continue;
                if (!document.has("views")) document.add("views", new JsonArray());
                JsonArray views = document.getAsJsonArray("views");
                JsonElement userId = user.get("_id");
                if (!views.contains(userId)) views.add(userId);
                JsonObject reply = new JsonObject();
                reply.addProperty("views", views.size());
                return BackendServer.Reply.ok(reply);
            }
            return new BackendServer.Reply(404, null);
        });
    }
}

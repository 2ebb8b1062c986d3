/*
 * Backend stand-in: the company's products (see BackendServer), which the app finds by the code
 * it reads on them (the product's _id).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

class ProductRoutes {

    static void register(BackendServer server) {
        // GET product/{code}: {"results": [the product of the user's company, its templateCategory ids as the template categories]}
        server.route("GET", "product/([^/]+)", request -> {
            JsonObject user = server.userOf(request);
            if (user == null) return BackendServer.Reply.unauthorized();
            JsonObject product = server.find("products", URLDecoder.decode(request.path.group(1), StandardCharsets.UTF_8));
            if (product == null || !product.get("companyid").equals(user.get("companyid"))) return new BackendServer.Reply(404, null);
            JsonObject result = product.deepCopy();
            JsonArray checklists = new JsonArray();
            for (JsonElement id : product.getAsJsonArray("templateCategory")) checklists.add(server.find("templateCategories", id.getAsString()));
            result.add("templateCategory", checklists);
            JsonArray results = new JsonArray();
            results.add(result);
            JsonObject reply = new JsonObject();
            reply.add("results", results);
            return BackendServer.Reply.ok(reply);
        });
    }
}

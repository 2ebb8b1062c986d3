/*
 * Backend stand-in: the app settings (see BackendServer).
 */
package backend;

import com.google.gson.JsonObject;

class AppRoutes {

    static void register(BackendServer server) {
        // GET appsettings: {"apps": {<package name>: {"signinOptions": {"android": [...]}}}}
        server.route("GET", "appsettings", request -> {
            JsonObject reply = new JsonObject();
            reply.add("apps", server.data.get("appSettings"));
            return BackendServer.Reply.ok(reply);
        });
    }
}

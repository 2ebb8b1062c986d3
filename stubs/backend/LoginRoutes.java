/*
 * Backend stand-in: sign-in with a Google id token or a Microsoft access token (see
 * BackendServer). A token is read as an unsigned JWT (header.claims.signature, base64url) whose
 * "email" claim names the account, as the sign-in stand-ins issue them.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

class LoginRoutes {

    static void register(BackendServer server) {
        // POST login/google {clientid, tokenid}
        server.route("POST", "login/google", request -> login(server, request, "tokenid"));
        // POST login/azureAD {token}
        server.route("POST", "login/azureAD", request -> login(server, request, "token"));
    }

    /**
     * A known account: {status, accesstoken, the user's fields, companyname, companies}; an unknown one:
     * isRegistered false with the userdata to register it with; an unreadable token: an error.
     */
    private static BackendServer.Reply login(BackendServer server, BackendServer.Request request, String tokenKey) {
        JsonObject body = request.json();
        JsonObject reply = new JsonObject();
        String email = emailOf(body.has(tokenKey) ? body.get(tokenKey).getAsString() : "");
        if (email == null) {
            reply.addProperty("status", "error");
            reply.addProperty("message", "Invalid token");
            return BackendServer.Reply.ok(reply);
        }
        for (JsonElement element : server.data.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (email.equalsIgnoreCase(user.get("email").getAsString())) {
                reply = user.deepCopy();
                reply.addProperty("status", "success");
                JsonObject company = server.find("companies", user.get("companyid").getAsString());
                if (company != null) reply.addProperty("companyname", company.get("name").getAsString());
                reply.add("companies", AccountRoutes.companiesOf(server, user, "http://" + request.header("Host") + "/"));
                return BackendServer.Reply.ok(reply);
            }
        }
        JsonObject userdata = new JsonObject();
        userdata.addProperty("email", email);
        reply.addProperty("status", "success");
        reply.addProperty("isRegistered", false);
        reply.add("userdata", userdata);
        return BackendServer.Reply.ok(reply);
    }

    /** The email address that the token's claims name, or null when there is none to read. */
    private static String emailOf(String token) {
        try {
            String[] parts = token.split("\\.");
            String claims = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
            String email = JsonParser.parseString(claims).getAsJsonObject().get("email").getAsString();
            return email.contains("@") ? email : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}

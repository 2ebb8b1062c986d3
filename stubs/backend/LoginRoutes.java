/*
 * Backend stand-in: sign-in with a Google id token, a Microsoft access token, an email and
 * password, or a phone number and the code sent to it by SMS, and registration (see
 * BackendServer). A token is read as an unsigned JWT (header.claims.signature, base64url) whose
 * "email" claim names the account, as the sign-in stand-ins issue them. Passwords are the seed's
 * "passwords" (user id -> password). The SMS gateway is outside code: the code made for a number
 * is kept in data's "smsCodes" and printed as the gateway would send it.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.UUID;

class LoginRoutes {

    /** StartPagerFragment.LOGIN_TYPE_EMAIL: a registration with an email and password. */
    private static final int LOGIN_TYPE_EMAIL = 3;
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(BackendServer server) {
        // POST login/google {clientid, tokenid}
        server.route("POST", "login/google", request -> login(server, request, emailOf(text(request.json(), "tokenid"))));
        // POST login/azureAD {token}
        server.route("POST", "login/azureAD", request -> login(server, request, emailOf(text(request.json(), "token"))));

        // POST login/email {email, password}: an unknown email is offered registration
        server.route("POST", "login/email", request -> {
            JsonObject body = request.json();
            JsonObject user = userWith(server, "email", text(body, "email"));
            if (user == null) return login(server, request, text(body, "email"));
            JsonElement password = server.data.getAsJsonObject("passwords").get(user.get("_id").getAsString());
            if (password == null || !password.getAsString().equals(text(body, "password"))) return error("Wrong password");
            return signedIn(server, request, user);
        });

        // POST login/otp {phone}: a new code for a known number, sent by SMS
        server.route("POST", "login/otp", request -> {
            String phone = text(request.json(), "phone");
            if (userWith(server, "phone", phone) == null) return error("No account with this phone number");
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            smsCodes(server).addProperty(phone, code);
            System.out.println("SMS to " + phone + ": " + code + " is your sign-in code");
            JsonObject reply = new JsonObject();
            reply.addProperty("status", "success");
            reply.addProperty("message", "Code sent");
            return BackendServer.Reply.ok(reply);
        });

        // POST login/otp/verify {phone, otp}: the code sent to that number signs its user in, once
        server.route("POST", "login/otp/verify", request -> {
            JsonObject body = request.json();
            String phone = text(body, "phone");
            JsonElement code = smsCodes(server).get(phone);
            if (code == null || !code.getAsString().equals(text(body, "otp"))) return error("Wrong code");
            smsCodes(server).remove(phone);
            return signedIn(server, request, userWith(server, "phone", phone));
        });

        // POST register {loginType, email, token | password, fname, lname, phone, companyid?}: a new
        // user in that company or the seed's defaultCompanyid, signed in
        server.route("POST", "register", request -> {
            JsonObject body = request.json();
            boolean byEmail = body.get("loginType").getAsInt() == LOGIN_TYPE_EMAIL;
            String email = byEmail ? text(body, "email") : emailOf(text(body, "token"));
            if (email == null || !email.contains("@")) return error("Invalid token");
            if (userWith(server, "email", email) != null) {
                JsonObject reply = new JsonObject();
                reply.addProperty("status", "success");
                reply.addProperty("isRegistered", true);
                return BackendServer.Reply.ok(reply);
            }
            JsonObject user = new JsonObject();
            user.addProperty("_id", "u-" + UUID.randomUUID());
            for (String field : new String[]{"fname", "lname", "phone"}) user.add(field, body.get(field));
            user.addProperty("email", email);
            user.addProperty("usertype", "enduser");
            user.add("companyid", body.has("companyid") ? body.get("companyid") : server.data.get("defaultCompanyid"));
            server.data.getAsJsonArray("users").add(user);
            if (byEmail) server.data.getAsJsonObject("passwords").add(user.get("_id").getAsString(), body.get("password"));
            return signedIn(server, request, user);
        });
    }

    /** The account with that email signed in; an unknown one: isRegistered false with the userdata to register it with. */
    private static BackendServer.Reply login(BackendServer server, BackendServer.Request request, String email) {
        if (email == null) return error("Invalid token");
        JsonObject user = userWith(server, "email", email);
        if (user != null) return signedIn(server, request, user);
        JsonObject reply = new JsonObject();
        JsonObject userdata = new JsonObject();
        userdata.addProperty("email", email);
        reply.addProperty("status", "success");
        reply.addProperty("isRegistered", false);
        reply.add("userdata", userdata);
        return BackendServer.Reply.ok(reply);
    }

    /** {status, accesstoken, the user's fields, companyname, companies}; a user without a token gets one. */
    private static BackendServer.Reply signedIn(BackendServer server, BackendServer.Request request, JsonObject user) {
        if (!user.has("accesstoken")) user.addProperty("accesstoken", "token-" + UUID.randomUUID());
        JsonObject reply = user.deepCopy();
        reply.addProperty("status", "success");
        JsonObject company = server.find("companies", user.get("companyid").getAsString());
        if (company != null) reply.addProperty("companyname", company.get("name").getAsString());
        reply.add("companies", AccountRoutes.companiesOf(server, user, "http://" + request.header("Host") + "/"));
        return BackendServer.Reply.ok(reply);
    }

    private static BackendServer.Reply error(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "error");
        reply.addProperty("message", message);
        return BackendServer.Reply.ok(reply);
    }

    /** The user whose field is the value (ignoring case), or null. */
    private static JsonObject userWith(BackendServer server, String field, String value) {
        for (JsonElement element : server.data.getAsJsonArray("users")) {
            JsonElement own = element.getAsJsonObject().get(field);
            if (own != null && own.getAsString().equalsIgnoreCase(value)) return element.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject smsCodes(BackendServer server) {
        if (!server.data.has("smsCodes")) server.data.add("smsCodes", new JsonObject());
        return server.data.getAsJsonObject("smsCodes");
    }

    private static String text(JsonObject body, String key) {
        return body.has(key) ? body.get(key).getAsString() : "";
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

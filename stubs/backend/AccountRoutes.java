/*
 * Backend stand-in: the signed-in user's profile, working hours, QR code and notification
 * preferences, and the companies a user belongs to (see BackendServer).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.time.temporal.TemporalAdjusters;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class AccountRoutes {

    static void register(BackendServer server) {
        // GET user/profile: the user's fields and userroles.accounts
        server.route("GET", "user/profile", request -> {
            JsonObject user = server.userOf(request);
            if (user == null) return BackendServer.Reply.unauthorized();
            return BackendServer.Reply.ok(profile(user));
        });

        // POST user/update {unavailabilityMessage}, {enableOutOfOfficeSetting} or {fname, lname, phone, image}:
        // kept, the profile returned
        server.route("POST", "user/update", request -> {
            JsonObject user = server.userOf(request);
            if (user == null) return BackendServer.Reply.unauthorized();
            JsonObject body = request.json();
            for (String field : new String[]{"unavailabilityMessage", "enableOutOfOfficeSetting", "fname", "lname", "phone", "image"}) {
                if (body.has(field)) user.add(field, body.get(field));
            }
            JsonObject reply = profile(user);
            reply.addProperty("status", "success");
            return BackendServer.Reply.ok(reply);
        });

        // GET user/{id}/generateqrcode?companyid=: a new QR code of {"userid", "companyid"} each time, stored as a PNG
        AtomicInteger generated = new AtomicInteger();
        server.route("GET", "user/([^/]+)/generateqrcode", request -> {
            if (server.userOf(request) == null) return BackendServer.Reply.unauthorized();
            JsonObject content = new JsonObject();
            content.addProperty("userid", request.path.group(1));
            content.addProperty("companyid", request.query.get("companyid"));
            String filename = "qrcode-" + request.path.group(1) + "-" + generated.incrementAndGet() + ".png";
            server.storeFile(filename, qrCode(content.toString()));
            JsonObject reply = new JsonObject();
            reply.addProperty("status", "success");
            reply.addProperty("filename", filename);
            return BackendServer.Reply.ok(reply);
        });

        // GET workingHours?userid=&companyid=&timezoneOffset=&weekNumber=: Monday to Sunday of the
        // user's week (0 this week, 1 the next) at that offset; none when the user has no hours
        server.route("GET", "workingHours", request -> {
            if (server.userOf(request) == null) return BackendServer.Reply.unauthorized();
            JsonObject user = server.find("users", request.query.get("userid"));
            JsonArray results = new JsonArray();
            if (user != null && user.has("workingHours")) {
                // the app sends "+05:30" unencoded, so its '+' arrives as a space
                String offset = request.query.getOrDefault("timezoneOffset", "+00:00").replace(' ', '+');
                LocalDate monday = LocalDate.now(ZoneOffset.of(offset)).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
                        .plusWeeks(Integer.parseInt(request.query.getOrDefault("weekNumber", "0")));
                for (int i = 0; i < 7; i++) {
                    LocalDate date = monday.plusDays(i);
                    String day = date.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH);
                    JsonObject result = new JsonObject();
                    result.addProperty("date", date.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")));
                    result.addProperty("dayofweek", day);
                    JsonObject hours = user.getAsJsonObject("workingHours").getAsJsonObject(day);
                    if (hours != null) {
                        result.add("from", hours.get("from"));
                        result.add("to", hours.get("to"));
                    }
                    results.add(result);
                }
            }
            return reply("results", results);
        });

        // GET notification/preference?companyid=[&language=]: {"notificationPreference": the
        // user's preference for the company, made with every type on when there is none yet}
        server.route("GET", "notification/preference", request -> {
            JsonObject user = server.userOf(request);
            if (user == null) return BackendServer.Reply.unauthorized();
            String userId = user.get("_id").getAsString();
            String companyId = request.query.getOrDefault("companyid", user.get("companyid").getAsString());
            if (!server.data.has("notificationPreferences")) server.data.add("notificationPreferences", new JsonArray());
            JsonArray preferences = server.data.getAsJsonArray("notificationPreferences");
            JsonObject preference = null;
            for (JsonElement element : preferences) {
                JsonObject item = element.getAsJsonObject();
                if (userId.equals(item.get("userid").getAsString()) && companyId.equals(item.get("companyid").getAsString())) preference = item;
            }
            if (preference == null) {
                preference = new JsonObject();
                preference.addProperty("_id", "np" + (preferences.size() + 1));
                preference.addProperty("userid", userId);
                preference.addProperty("companyid", companyId);
                JsonArray mode = new JsonArray();
                mode.add("email");
                mode.add("push");
                preference.add("mode", mode);
                preference.add("emailTypes", typesAllOn(server));
                preference.add("pushNotificationTypes", typesAllOn(server));
                preferences.add(preference);
            }
            return reply("notificationPreference", preference);
        });

        // POST notification/preference/edit/{id} {mode, emailTypes, pushNotificationTypes, companyid}: kept
        server.route("POST", "notification/preference/edit/([^/]+)", request -> {
            JsonObject user = server.userOf(request);
            if (user == null) return BackendServer.Reply.unauthorized();
            JsonObject preference = server.data.has("notificationPreferences") ? server.find("notificationPreferences", request.path.group(1)) : null;
            if (preference == null || !user.get("_id").equals(preference.get("userid"))) return new BackendServer.Reply(404, null);
            JsonObject body = request.json();
            for (String field : new String[]{"mode", "emailTypes", "pushNotificationTypes"}) {
                if (body.has(field)) preference.add(field, body.get(field));
            }
            return reply("notificationPreference", preference);
        });
    }

    /**
     * The companies the user belongs to (the seed's companyids, else its companyid), each with an
     * apiBaseUrl: a relative one is taken against base, this server's address as the app reaches it.
     */
    public static JsonArray companiesOf(BackendServer server, JsonObject user, String base) {
        JsonArray ids = user.has("companyids") ? user.getAsJsonArray("companyids") : new JsonArray();
        if (ids.size() == 0) ids.add(user.get("companyid"));
        JsonArray companies = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject company = server.find("companies", id.getAsString());
            if (company == null) continue;
            company = company.deepCopy();
            String url = company.has("apiBaseUrl") ? company.get("apiBaseUrl").getAsString() : "";
            if (!url.startsWith("http")) company.addProperty("apiBaseUrl", base + url);
            companies.add(company);
        }
        return companies;
    }

    private static BackendServer.Reply reply(String key, JsonElement value) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "success");
        reply.add(key, value);
        return BackendServer.Reply.ok(reply);
    }

    /** A PNG of the text's QR code, black on white. */
    private static byte[] qrCode(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 256, 256);
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) image.setRGB(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /** The user as the app may see it: without the access token. */
    private static JsonObject profile(JsonObject user) {
        JsonObject profile = user.deepCopy();
        profile.remove("accesstoken");
        return profile;
    }

    /** The seed's notificationTypes, each switched on. */
    private static JsonArray typesAllOn(BackendServer server) {
        JsonArray types = server.data.getAsJsonArray("notificationTypes").deepCopy();
        for (JsonElement type : types) type.getAsJsonObject().addProperty("enabled", true);
        return types;
    }
}

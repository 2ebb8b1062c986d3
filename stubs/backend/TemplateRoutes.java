/*
 * Backend stand-in: a submitted template's answers (see BackendServer).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class TemplateRoutes {

    static void register(BackendServer server) {
        // GET template/submission/{id}: {"results": the submission's rows in order}. Each section gives
        // a header (type 80, numbered), its questions with their answers (numbered "section.question"),
        // and an end (type 81).
        server.route("GET", "template/submission/([^/]+)", request -> {
            JsonObject user = server.userOf(request);
            if (user == null) return BackendServer.Reply.unauthorized();
            JsonObject submission = server.find("templateSubmissions", request.path.group(1));
            if (submission == null || !submission.get("companyid").equals(user.get("companyid"))) return new BackendServer.Reply(404, null);
            JsonArray rows = new JsonArray();
            JsonArray sections = submission.has("sections") ? submission.getAsJsonArray("sections") : new JsonArray();
            for (int s = 0; s < sections.size(); s++) {
                JsonObject section = sections.get(s).getAsJsonObject();
                JsonObject header = new JsonObject();
                header.addProperty("type", 80);
                header.addProperty("qsnumber", String.valueOf(s + 1));
                header.add("section_title", section.get("title"));
                header.add("section_description", section.get("description"));
                rows.add(header);
                JsonArray questions = section.getAsJsonArray("questions");
                for (int q = 0; q < questions.size(); q++) {
                    JsonObject row = questions.get(q).getAsJsonObject().deepCopy();
                    row.addProperty("sec_qsnumber", (s + 1) + "." + (q + 1));
                    rows.add(row);
                }
                JsonObject end = new JsonObject();
                end.addProperty("type", 81);
                rows.add(end);
            }
            JsonObject reply = new JsonObject();
            reply.add("results", rows);
            return BackendServer.Reply.ok(reply);
        });
    }
}

/*
 * Backend stand-in: the templates to fill in, the instructions, and the submitted templates'
 * answers (see BackendServer).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the caller's company templates, filtered by category or type when the query gives them. A
 * posted submission's flat question list is grouped into sections: a new section opens at each
 * type-80 header, or at the first question when no header comes first. The submission GET flattens
 * those sections back into rows: a numbered type-80 header, each question numbered
 * "section.question", and a type-81 end.
 */
class TemplateRoutes {

    static void register(BackendServer server) {
        // GET template?category=|type=: {"results": the company's templates of that category, or of that
        // type ("instruction")}, each with its questions
        server.route("GET", "template", request -> {
            JsonObject user = server.userOf(request);
            if (user == null) return BackendServer.Reply.unauthorized();
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement element : server.data.getAsJsonArray("templates")) {
                JsonObject template = element.getAsJsonObject();
                boolean matches = template.get("companyid").equals(user.get("companyid"));
                for (String field : new String[]{"category", "type"}) {
                    matches &= !request.query.containsKey(field) || (template.has(field) && request.query.get(field).equals(template.get(field).getAsString()));
                }
                if (matches) found.add(template);
            }
            JsonObject reply = new JsonObject();
            reply.add("results", BackendServer.page(found, request.query));
            return BackendServer.Reply.ok(reply);
        });

        // POST template/submission {templateId, title, questionId, recommendationId, questions}: kept
        // among the submissions, its questions in sections, each section from a header (type 80) on
        server.route("POST", "template/submission", request -> {
            JsonObject user = server.userOf(request);
            if (user == null) return BackendServer.Reply.unauthorized();
            JsonObject submission = request.json();
            JsonArray sections = new JsonArray();
            for (JsonElement element : submission.remove("questions").getAsJsonArray()) {
                JsonObject question = element.getAsJsonObject();
                boolean header = question.get("type").getAsInt() == 80;
                if (header || sections.size() == 0) {
                    JsonObject section = new JsonObject();
                    section.add("title", question.get("section_title"));
                    section.add("description", question.get("section_description"));
                    section.add("questions", new JsonArray());
                    sections.add(section);
                }
                if (!header) sections.get(sections.size() - 1).getAsJsonObject().getAsJsonArray("questions").add(question);
            }
            JsonArray stored = server.data.getAsJsonArray("templateSubmissions");
            submission.add("sections", sections);
            submission.addProperty("_id", "ts" + (stored.size() + 1));
            submission.add("companyid", user.get("companyid"));
            submission.add("userid", user.get("_id"));
            submission.addProperty("createdAt", Instant.now().toString());
            stored.add(submission);
            JsonObject reply = new JsonObject();
            reply.add("_id", submission.get("_id"));
            return BackendServer.Reply.ok(reply);
        });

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

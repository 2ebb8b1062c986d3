/*
 * Backend stand-in: the company configuration and the home dashboard with its lists (see
 * BackendServer), and the company's assistant, a service that can't be had: its answer is the
 * library's documents whose title shares a word with the question.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

class DashboardRoutes {

    static void register(BackendServer server) {
        // GET company?companyid=: {"results": [the company]}
        server.route("GET", "company", request -> {
            JsonObject user = server.userOf(request);
            if (user == null) return BackendServer.Reply.unauthorized();
            JsonArray results = new JsonArray();
            JsonObject company = server.find("companies", companyId(request, user));
            if (company != null) results.add(company);
            JsonObject reply = new JsonObject();
            reply.add("results", results);
            return BackendServer.Reply.ok(reply);
        });

        // GET dashboard?companyid=: the counts of what the user hasn't viewed yet, the highlight, the background
        server.route("GET", "dashboard", request -> {
            JsonObject user = server.userOf(request);
            if (user == null) return BackendServer.Reply.unauthorized();
            String companyId = companyId(request, user);
            Predicate<JsonObject> unviewed = item -> !contains(item.getAsJsonArray("views"), user.get("_id").getAsString());
            JsonObject reply = new JsonObject();
            reply.addProperty("newQuestionCount", count(server, "questions", companyId, unviewed));
            reply.addProperty("newFeedCount", count(server, "feed", companyId, unviewed));
            reply.addProperty("newLibraryCount", count(server, "library", companyId, unviewed));
            JsonObject company = server.find("companies", companyId);
            if (company != null && company.has("highlight")) reply.add("highlight", company.get("highlight"));
            if (company != null && company.has("background")) reply.add("background", company.get("background"));
            return BackendServer.Reply.ok(reply);
        });

        // GET question/count?companyid=: the questions by state and priority
        server.route("GET", "question/count", request -> {
            JsonObject user = server.userOf(request);
            if (user == null) return BackendServer.Reply.unauthorized();
            String companyId = companyId(request, user);
            JsonObject reply = new JsonObject();
            reply.addProperty("openCount", count(server, "questions", companyId, is("status", "open")));
            reply.addProperty("resolveCount", count(server, "questions", companyId, is("status", "resolved")));
            reply.addProperty("highPriorityCount", count(server, "questions", companyId, is("priority", "high")));
            reply.addProperty("criticalPriorityCount", count(server, "questions", companyId, is("priority", "critical")));
            return BackendServer.Reply.ok(reply);
        });

        // GET question?companyid=&skip=&limit=[&status=][&priority=][&userid=]: the user's own (asked by them or
        // shared with them), newest first
        server.route("GET", "question", request -> {
            JsonObject user = server.userOf(request);
            if (user == null) return BackendServer.Reply.unauthorized();
            String userId = user.get("_id").getAsString();
            Predicate<JsonObject> filter = item -> is("userid", userId).test(item) || contains(item.getAsJsonArray("sharedWith"), userId);
            for (String field : new String[]{"status", "priority", "userid"}) {
                if (request.query.containsKey(field)) filter = filter.and(is(field, request.query.get(field)));
            }
            return page(items(server, "questions", companyId(request, user), filter), request);
        });

        // GET template/submission, feed, library, doccategory ?companyid=&skip=&limit=[&where={"field": "value", ...}]: newest first
        String[][] lists = {{"template/submission", "templateSubmissions"}, {"feed", "feed"}, {"library", "library"}, {"doccategory", "docCategories"}};
        for (String[] list : lists) {
            server.route("GET", list[0], request -> {
                JsonObject user = server.userOf(request);
                if (user == null) return BackendServer.Reply.unauthorized();
                return page(items(server, list[1], companyId(request, user), where(request)), request);
            });
        }

        // POST chatbot {"question"}: the assistant's answer, the company's library documents whose title shares a word with it
        server.route("POST", "chatbot", request -> {
            JsonObject user = server.userOf(request);
            if (user == null) return BackendServer.Reply.unauthorized();
            Set<String> words = words(request.json().get("question").getAsString());
            List<JsonObject> found = items(server, "library", companyId(request, user), item -> !Collections.disjoint(words, words(item.get("title").getAsString())));
            JsonObject reply = new JsonObject();
            reply.addProperty("answer", found.isEmpty() ? "I found no documents about that." : "These documents may help:");
            reply.add("results", BackendServer.page(found, request.query));
            return BackendServer.Reply.ok(reply);
        });
    }

    /** The lower-case words of a text. */
    private static Set<String> words(String text) {
        Set<String> words = new HashSet<>(Arrays.asList(text.toLowerCase().split("[^\\p{L}\\p{N}]+")));
        words.remove("");
        return words;
    }

    /** The request's companyid, else the user's company. */
    private static String companyId(BackendServer.Request request, JsonObject user) {
        String companyId = request.query.get("companyid");
        return companyId != null ? companyId : user.get("companyid").getAsString();
    }

    /** The entries whose fields hold the values that the request's where={...} names; all without one. */
    private static Predicate<JsonObject> where(BackendServer.Request request) {
        Predicate<JsonObject> filter = item -> true;
        if (!request.query.containsKey("where")) return filter;
        for (Map.Entry<String, JsonElement> field : JsonParser.parseString(request.query.get("where")).getAsJsonObject().entrySet()) {
            filter = filter.and(is(field.getKey(), field.getValue().getAsString()));
        }
        return filter;
    }

    private static Predicate<JsonObject> is(String field, String value) {
        return item -> item.has(field) && value.equalsIgnoreCase(item.get(field).getAsString());
    }

    private static boolean contains(JsonArray array, String value) {
        if (array == null) return false;
        for (JsonElement element : array) {
            if (value.equals(element.getAsString())) return true;
        }
        return false;
    }

    /** The company's entries of a collection that pass the filter, the last stored first. */
    private static List<JsonObject> items(BackendServer server, String collection, String companyId, Predicate<JsonObject> filter) {
        List<JsonObject> items = new ArrayList<>();
        if (!server.data.has(collection)) return items;
        for (JsonElement element : server.data.getAsJsonArray(collection)) {
            JsonObject item = element.getAsJsonObject();
            if (item.has("companyid") && companyId.equals(item.get("companyid").getAsString()) && filter.test(item)) items.add(item);
        }
        Collections.reverse(items);
        return items;
    }

    private static int count(BackendServer server, String collection, String companyId, Predicate<JsonObject> filter) {
        return items(server, collection, companyId, filter).size();
    }

    /** {"results": the skip/limit page, "total_count": n}; an empty page has no results, which the app reads as none. */
    private static BackendServer.Reply page(List<JsonObject> items, BackendServer.Request request) {
        JsonArray results = BackendServer.page(items, request.query);
        JsonObject reply = new JsonObject();
        if (results.size() > 0) reply.add("results", results);
        reply.addProperty("total_count", items.size());
        return BackendServer.Reply.ok(reply);
    }
}

// Stand-in for the app's backend server (not the real one): news, handbook, feedback, alarms and personal information.
package stubserver;

import static stubserver.Json.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import stubserver.StubServer.Req;

final class InfoApi {
    private InfoApi() {
    }

    static JsonElement route(State st, Req r) {
        State.Company c = r.c;
        int emp = r.employee();
        // news
        if (r.is("GET", "news/counter/*")) {
            int unread = 0;
            for (JsonObject n : news(c, "all", r.segmentNumber(2))) if (!contains(array(n, "readers"), r.segmentNumber(2))) unread++;
            return obj("result", "Success", "unread_news", unread);
        }
        if (r.is("GET", "news/details/*")) {
            JsonObject n = c.get("news", r.segmentNumber(2));
            if (!contains(array(n, "readers"), emp)) array(n, "readers").add(emp);
            List<JsonObject> tab = news(c, r.query("tab").isEmpty() ? "all" : r.query("tab"), emp);
            int at = tab.indexOf(n);
            JsonObject o = newsItem(n, emp, r.base);
            o.add("prev_obj", at > 0 ? new JsonPrimitive(integer(tab.get(at - 1), "id")) : null);
            o.add("next_obj", at >= 0 && at + 1 < tab.size() ? new JsonPrimitive(integer(tab.get(at + 1), "id")) : null);
            o.addProperty("is_news_bookmarked", contains(array(n, "bookmarked"), emp));
            return o;
        }
        if (r.is("PUT", "news/makefavourite/*")) {
            JsonArray marks = array(c.get("news", r.segmentNumber(2)), "bookmarked");
            boolean was = contains(marks, emp);
            if (was) marks.remove(new JsonPrimitive(emp));
            else marks.add(emp);
            return obj("status", was ? "removed" : "bookmarked");
        }
        if (r.is("GET", "news/viewer/*")) {
            JsonObject n = c.get("news", r.segmentNumber(2));
            List<String> names = new ArrayList<>();
            for (JsonElement id : array(n, "readers")) names.add(c.employeeName(id.getAsInt()));
            return obj("news_id", integer(n, "id"), "total_viewer", names.size(), "viewers", arr(names));
        }
        if (r.is("GET", "news/*")) {
            List<JsonObject> tab = news(c, r.segment(1), emp);
            int size = r.queryNumber("size", 10);
            JsonArray out = new JsonArray();
            for (JsonObject n : page(tab, (r.queryNumber("page", 1) - 1) * size, size)) out.add(newsItem(n, emp, r.base));
            return obj("news", out, "total_news", tab.size());
        }
        // handbook
        if (r.is("GET", "handbook/category")) return categories(c, 0);
        if (r.is("GET", "handbook/post/*")) {
            List<JsonObject> posts = new ArrayList<>();
            for (JsonObject p : c.table("handbook_posts")) if (integer(p, "category_id") == r.segmentNumber(2) && flag(p, "is_active")) posts.add(p);
            posts.sort((x, y) -> integer(x, "order_no") - integer(y, "order_no"));
            return obj("category", categories(c, r.segmentNumber(2)), "post", arr(posts), "recordsTotal", posts.size());
        }
        if (r.is("GET", "handbook/filter")) {
            String word = r.query("search").toLowerCase();
            List<JsonObject> hits = new ArrayList<>();
            for (JsonObject p : c.table("handbook_posts"))
                if (flag(p, "is_active") && (string(p, "title") + " " + string(p, "short_description") + " " + string(p, "description")).toLowerCase().contains(word))
                    hits.add(p);
            return obj("result", arr(page(hits, r.queryNumber("index", 0), 10)), "recordsTotal", hits.size());
        }
        // feedback
        if (r.is("GET", "crm/feedback/all-data/summary/driver/*")) {
            Map<Integer, Double> avg = new HashMap<>();
            for (JsonObject f : c.table("feedback")) avg.putIfAbsent(integer(f, "driver_id"), avgRating(c, integer(f, "driver_id")));
            double mine = avgRating(c, r.segmentNumber(5)), all = 0;
            int n = 0, rank = 1;
            for (JsonObject f : c.table("feedback")) {
                all += number(f, "rating");
                n++;
            }
            for (double v : avg.values()) if (v > mine) rank++;
            return obj("avg_driver_rating", mine, "avg_all_driver_rating", n == 0 ? 0 : Math.round(all / n * 100) / 100.0,
                    "driver_ranking", avg.containsKey(r.segmentNumber(5)) ? rank + " of " + avg.size() : "-");
        }
        if (r.is("GET", "crm/feedback/all-data/list/driver/*")) return feedback(c, r);
        if (r.is("GET", "crm/feedback/email-data/driver/*")) {
            JsonObject f = c.get("feedback", r.segmentNumber(4));
            if (!string(f, "type").equals("email")) throw fail(404, "Feedback " + integer(f, "id") + " has no e-mail form");
            JsonArray form = new JsonArray();
            form.add(obj("id", integer(f, "id"), "name", string(f, "form"), "data", array(f, "questions")));
            return obj("data", form.toString());
        }
        // alarms and personal information
        if (r.is("PUT", "operations/alarm-response/*")) {
            JsonObject alarm = c.get("alarms", r.segmentNumber(2));
            String status = string(alarm, "alarm_status");
            // The app takes a message of at most one character as success; a longer one is a notice.
            String notice = flag(alarm, "cancelled") ? "This alarm was cancelled"
                    : status.equals("accepted") || status.equals("rejected") ? "This alarm is already " + status : "";
            if (notice.isEmpty()) for (Map.Entry<String, String> e : r.form().entrySet()) alarm.addProperty(e.getKey(), e.getValue());
            return obj("status", notice.isEmpty() ? "success" : "failed", "message", notice);
        }
        if (r.is("GET", "settings/user-info")) {
            JsonObject e = c.get("employees", r.header("employeeid").isEmpty() ? emp : Integer.parseInt(r.header("employeeid")));
            return obj("employee_id", integer(e, "id"), "employee_name", string(e, "name"), "hiring_date", string(e, "hiring_date"),
                    "mobile", string(e, "mobile"), "address", string(e, "address"), "emergency_contact", string(e, "emergency_contact"));
        }
        return null;
    }

    /** Published news of a tab for this employee, newest first. */
    static List<JsonObject> news(State.Company c, String tab, int emp) {
        LocalDateTime now = nowUtc();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject n : c.table("news")) {
            LocalDateTime date = time(n, "date");
            if (date.isAfter(now) || n.has("publish") && !flag(n, "publish")) continue;
            if (tab.equals("latest") && date.isBefore(now.minusDays(14))) continue;
            if (tab.equals("bookmarked") && !contains(array(n, "bookmarked"), emp)) continue;
            out.add(n);
        }
        out.sort(by((JsonObject n) -> string(n, "date")).reversed());
        return out;
    }

    static JsonObject newsItem(JsonObject n, int emp, String base) {
        JsonObject o = obj("id", integer(n, "id"), "title", string(n, "title"), "body", string(n, "body"), "new", !contains(array(n, "readers"), emp),
                "publish", true, "publish_date", string(n, "date"), "view_count", array(n, "readers").size(), "author", integer(n, "author"),
                "author_name", string(n, "author_name"));
        if (flag(n, "image")) o.add("image_url", obj("img", base + "/files/news/" + integer(n, "id") + ".png"));
        return o;
    }

    private static JsonArray categories(State.Company c, int parent) {
        JsonArray out = new JsonArray();
        for (JsonObject k : c.table("handbook_categories")) if (integer(k, "parent_id") == parent) out.add(k);
        return out;
    }

    static double avgRating(State.Company c, int driver) {
        double sum = 0;
        int n = 0;
        for (JsonObject f : c.table("feedback"))
            if (integer(f, "driver_id") == driver) {
                sum += number(f, "rating");
                n++;
            }
        return n == 0 ? 0 : Math.round(sum / n * 100) / 100.0;
    }

    private static JsonElement feedback(State.Company c, Req r) {
        LocalDateTime from = parse(r.query("from_date")), to = parse(r.query("to_date"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject f : c.table("feedback")) {
            JsonObject trip = c.trip(integer(f, "trip_id"));
            String date = trip != null ? string(trip, "withdrawal_time") : string(f, "date");
            f.addProperty("trip_date", date);
            if (integer(f, "driver_id") == r.segmentNumber(5) && within(utcToLocal(parse(date)), from, to)) rows.add(f);
        }
        rows.sort(by((JsonObject f) -> string(f, "trip_date")).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject f : page(rows, r.queryNumber("start", 0), r.queryNumber("length", 10))) {
            JsonObject trip = c.trip(integer(f, "trip_id"));
            JsonObject v = trip == null ? null : c.vehicle(integer(trip, "vehicle"));
            out.add(obj("id", integer(f, "id"), "trip_id", integer(f, "trip_id"), "gen_tid", string(trip, "name"), "trip_date", space(time(f, "trip_date")),
                    "vehicle_id", integer(v, "id"), "vehicle_name", string(v, "name"), "customer_id", integer(trip, "customer_id"),
                    "customer_name", string(trip, "customer"), "driver_id", integer(f, "driver_id"), "driver_name", c.employeeName(integer(f, "driver_id")),
                    "avg_rating_for_driver", number(f, "rating"), "rating", number(f, "rating"), "total_score", number(f, "total_score"),
                    "comment", string(f, "comment"), "type", string(f, "type")));
        }
        return obj("data", out, "recordsTotal", rows.size());
    }
}

// Stand-in for the app's backend server (not the real one): news, handbook, feedback, alarms and personal information.
package stubserver;

import static stubserver.J.*;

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
            for (JsonObject n : news(c, "all", r.pi(2))) if (!contains(a(n, "readers"), r.pi(2))) unread++;
            return obj("result", "Success", "unread_news", unread, "unreadNews", unread);
        }
        if (r.is("GET", "news/details/*")) {
            JsonObject n = c.get("news", r.pi(2));
            if (!contains(a(n, "readers"), emp)) a(n, "readers").add(emp);
            List<JsonObject> tab = news(c, r.q("tab").isEmpty() ? "all" : r.q("tab"), emp);
            int at = tab.indexOf(n);
            JsonObject o = newsItem(n, emp, r.base);
            o.add("prev_obj", at > 0 ? new JsonPrimitive(i(tab.get(at - 1), "id")) : null);
            o.add("next_obj", at >= 0 && at + 1 < tab.size() ? new JsonPrimitive(i(tab.get(at + 1), "id")) : null);
            o.addProperty("is_news_bookmarked", contains(a(n, "bookmarked"), emp));
            return o;
        }
        if (r.is("PUT", "news/makefavourite/*")) {
            JsonArray marks = a(c.get("news", r.pi(2)), "bookmarked");
            boolean was = contains(marks, emp);
            if (was) marks.remove(new JsonPrimitive(emp));
            else marks.add(emp);
            return obj("status", was ? "removed" : "bookmarked");
        }
        if (r.is("GET", "news/viewer/*")) {
            JsonObject n = c.get("news", r.pi(2));
            List<String> names = new ArrayList<>();
            for (JsonElement id : a(n, "readers")) names.add(c.employeeName(id.getAsInt()));
            return obj("news_id", i(n, "id"), "total_viewer", names.size(), "viewers", arr(names));
        }
        if (r.is("GET", "news/*")) {
            List<JsonObject> tab = news(c, r.p(1), emp);
            int size = r.qi("size", 10);
            JsonArray out = new JsonArray();
            for (JsonObject n : page(tab, (r.qi("page", 1) - 1) * size, size)) out.add(newsItem(n, emp, r.base));
            return obj("news", out, "total_news", tab.size());
        }
        // handbook
        if (r.is("GET", "handbook/category")) return categories(c, 0);
        if (r.is("GET", "handbook/post/*")) {
            List<JsonObject> posts = new ArrayList<>();
            for (JsonObject p : c.t("handbook_posts")) if (i(p, "category_id") == r.pi(2) && b(p, "is_active")) posts.add(p);
            posts.sort((x, y) -> i(x, "order_no") - i(y, "order_no"));
            return obj("category", categories(c, r.pi(2)), "post", arr(posts), "recordsTotal", posts.size());
        }
        if (r.is("GET", "handbook/filter")) {
            String word = r.q("search").toLowerCase();
            List<JsonObject> hits = new ArrayList<>();
            for (JsonObject p : c.t("handbook_posts"))
                if (b(p, "is_active") && (s(p, "title") + " " + s(p, "short_description") + " " + s(p, "description")).toLowerCase().contains(word))
                    hits.add(p);
            return obj("result", arr(page(hits, r.qi("index", 0), 10)), "recordsTotal", hits.size());
        }
        // feedback
        if (r.is("GET", "crm/feedback/all-data/summary/driver/*")) {
            Map<Integer, Double> avg = new HashMap<>();
            for (JsonObject f : c.t("feedback")) avg.putIfAbsent(i(f, "driver_id"), avgRating(c, i(f, "driver_id")));
            double mine = avgRating(c, r.pi(5)), all = 0;
            int n = 0, rank = 1;
            for (JsonObject f : c.t("feedback")) {
                all += d(f, "rating");
                n++;
            }
            for (double v : avg.values()) if (v > mine) rank++;
            return obj("avg_driver_rating", mine, "avg_all_driver_rating", n == 0 ? 0 : Math.round(all / n * 100) / 100.0,
                    "driver_ranking", avg.containsKey(r.pi(5)) ? rank + " of " + avg.size() : "-");
        }
        if (r.is("GET", "crm/feedback/all-data/list/driver/*")) return feedback(c, r);
        if (r.is("GET", "crm/feedback/email-data/driver/*")) {
            JsonObject f = c.get("feedback", r.pi(4));
            if (!s(f, "type").equals("email")) throw fail(404, "Feedback " + i(f, "id") + " has no e-mail form");
            JsonArray form = new JsonArray();
            form.add(obj("id", i(f, "id"), "name", s(f, "form"), "data", a(f, "questions")));
            return obj("data", form.toString());
        }
        // alarms and personal information
        if (r.is("PUT", "operations/alarm-response/*")) {
            JsonObject alarm = c.get("alarms", r.pi(2));
            for (Map.Entry<String, String> e : r.form().entrySet()) alarm.addProperty(e.getKey(), e.getValue());
            // The app takes a message of at most one character as success; a longer one is a notice.
            return obj("status", "success", "message", "");
        }
        if (r.is("GET", "settings/user-info")) {
            JsonObject e = c.get("employees", r.h("employeeid").isEmpty() ? emp : Integer.parseInt(r.h("employeeid")));
            return obj("employee_id", i(e, "id"), "employee_name", s(e, "name"), "hiring_date", s(e, "hiring_date"),
                    "mobile", s(e, "mobile"), "address", s(e, "address"), "emergency_contact", s(e, "emergency_contact"));
        }
        return null;
    }

    /** Published news of a tab for this employee, newest first. */
    static List<JsonObject> news(State.Company c, String tab, int emp) {
        LocalDateTime now = nowUtc();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject n : c.t("news")) {
            LocalDateTime date = ts(n, "date");
            if (date.isAfter(now) || n.has("publish") && !b(n, "publish")) continue;
            if (tab.equals("latest") && date.isBefore(now.minusDays(14))) continue;
            if (tab.equals("bookmarked") && !contains(a(n, "bookmarked"), emp)) continue;
            out.add(n);
        }
        out.sort(by((JsonObject n) -> s(n, "date")).reversed());
        return out;
    }

    static JsonObject newsItem(JsonObject n, int emp, String base) {
        JsonObject o = obj("id", i(n, "id"), "title", s(n, "title"), "body", s(n, "body"), "new", !contains(a(n, "readers"), emp),
                "publish", true, "publish_date", s(n, "date"), "view_count", a(n, "readers").size(), "author", i(n, "author"),
                "author_name", s(n, "author_name"));
        if (b(n, "image")) o.add("image_url", obj("img", base + "/files/news/" + i(n, "id") + ".png"));
        return o;
    }

    private static JsonArray categories(State.Company c, int parent) {
        JsonArray out = new JsonArray();
        for (JsonObject k : c.t("handbook_categories")) if (i(k, "parent_id") == parent) out.add(k);
        return out;
    }

    static double avgRating(State.Company c, int driver) {
        double sum = 0;
        int n = 0;
        for (JsonObject f : c.t("feedback"))
            if (i(f, "driver_id") == driver) {
                sum += d(f, "rating");
                n++;
            }
        return n == 0 ? 0 : Math.round(sum / n * 100) / 100.0;
    }

    private static JsonElement feedback(State.Company c, Req r) {
        LocalDateTime from = parse(r.q("from_date")), to = parse(r.q("to_date"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject f : c.t("feedback")) {
            JsonObject trip = c.trip(i(f, "trip_id"));
            String date = trip != null ? s(trip, "withdrawal_time") : s(f, "date");
            f.addProperty("trip_date", date);
            if (i(f, "driver_id") == r.pi(5) && within(utcToLocal(parse(date)), from, to)) rows.add(f);
        }
        rows.sort(by((JsonObject f) -> s(f, "trip_date")).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject f : page(rows, r.qi("start", 0), r.qi("length", 10))) {
            JsonObject trip = c.trip(i(f, "trip_id"));
            JsonObject v = trip == null ? null : c.vehicle(i(trip, "vehicle"));
            out.add(obj("id", i(f, "id"), "trip_id", i(f, "trip_id"), "gen_tid", s(trip, "name"), "trip_date", space(ts(f, "trip_date")),
                    "vehicle_id", i(v, "id"), "vehicle_name", s(v, "name"), "customer_id", i(trip, "customer_id"),
                    "customer_name", s(trip, "customer"), "driver_id", i(f, "driver_id"), "driver_name", c.employeeName(i(f, "driver_id")),
                    "avg_rating_for_driver", d(f, "rating"), "rating", d(f, "rating"), "total_score", d(f, "total_score"),
                    "comment", s(f, "comment"), "type", s(f, "type")));
        }
        return obj("data", out, "recordsTotal", rows.size());
    }
}

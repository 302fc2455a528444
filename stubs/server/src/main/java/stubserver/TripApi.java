// Stand-in for the app's backend server (not the real one): login, start-up, assignments and trip actions.
package stubserver;

import static stubserver.J.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import stubserver.StubServer.Req;

final class TripApi {
    private TripApi() {
    }

    /** Trip steps in tour order, the planned time each one stamps, and the tour statuses it may follow. */
    static final String[][] STEPS = {
            {"started", "withdrawal_time", "accepted"},
            {"arrivedtocustomer", "start_arrive_time", "started"},
            {"pickedupcustomer", "start_departure_time", "arrivedtocustomer started"},
            {"midstop", "stop_mid_trip_time", "pickedupcustomer midstart"},
            {"midstart", "restart_mid_trip_time", "midstop"},
            {"reachedatdestination", "end_arrive_time", "pickedupcustomer midstart"},
            {"backtogarage", "end_departure_time", "reachedatdestination"},
            {"reachedatgarage", "deliver_time", "backtogarage reachedatdestination"}};

    static final String[] PLANNED = {"withdrawal_time", "start_arrive_time", "start_departure_time", "end_arrive_time",
            "end_departure_time", "deliver_time", "stop_mid_trip_time", "restart_mid_trip_time"};

    static JsonElement companies(State st) {
        JsonArray out = new JsonArray();
        for (State.Company c : st.companies)
            out.add(obj("id", i(c.info, "id"), "name", s(c.info, "name"), "db_name", c.dbName()));
        return out;
    }

    static JsonElement login(State st, Req r) {
        List<String> domains = r.ex.getRequestHeaders().get("domain");
        State.Company c = st.company(domains == null || domains.isEmpty() ? "" : domains.get(0).trim());
        if (c == null) throw fail(403, "Unknown company");
        JsonObject in = o(r.json(), "user");
        for (JsonObject u : c.t("users")) {
            if (!s(u, "username").equalsIgnoreCase(s(in, "username")) || !s(u, "password").equals(s(in, "password"))) continue;
            State.Session session = new State.Session();
            session.company = c;
            session.user = u;
            String token = UUID.randomUUID().toString().replace("-", "");
            st.sessions.put(token, session);
            int emp = i(u, "employee_id");
            JsonObject e = c.find("employees", emp);
            JsonObject user = obj("username", s(u, "username"), "token", token, "user_id", i(u, "user_id"),
                    "name", s(e, "name"), "email", s(u, "email"), "image", r.base + "/files/user/" + emp + ".png",
                    "partner_id", i(u, "partner_id"), "employee_id", emp, "firebase_uid", s(u, "firebase_uid"),
                    "address", s(e, "address"), "work_phone", s(u, "work_phone"), "mobile_phone", s(e, "mobile"),
                    "firebase_token", "", "company_id", i(c.info, "id"), "company_name", s(c.info, "name"),
                    "domain", c.dbName(), "base_url", r.base, "fb_gps_interval_type", s(u, "gps_interval_type"),
                    "fb_gps_interval_value", i(u, "gps_interval_value"));
            double rating = InfoApi.avgRating(c, emp);
            if (rating > 0) user.addProperty("driver_rating", rating);
            return obj("user", user);
        }
        throw fail(400, "Invalid username or password");
    }

    static JsonElement route(State st, Req r) {
        State.Company c = r.c;
        if (r.host) {
            if (r.is("POST", "operations/trip/accept")) return accept(c, r, "waiting");
            if (r.is("POST", "operations/trip/reject")) return accept(c, r, "rejected");
            if (r.is("POST", "operations/trip/actions")) return action(c, r);
            return null;
        }
        if (r.is("GET", "settings/start-app")) return startApp(st, r);
        if (r.is("POST", "operations/notification/subscribe") || r.is("POST", "operations/notification/unsubscribe")) {
            boolean on = r.p(2).equals("subscribe");
            JsonArray topics = r.json().has("topics") ? r.json().getAsJsonArray("topics") : new JsonArray();
            if (on) r.user.add("topics", topics);
            else r.user.remove("topics");
            return op((on ? "Subscribed to " : "Unsubscribed from ") + topics.size() + " topics");
        }
        if (r.is("GET", "operations/assignment")) return assignments(c, r);
        if (r.is("GET", "operations/assignment/*")) return details(st, r, c, trip(c, r.p(2)));
        if (r.is("GET", "operations/assignment/*/*")) return attachment(r, trip(c, r.p(2)), r.pi(3));
        if (r.is("POST", "operations/trip/accept")) return accept(c, r, "waiting");
        if (r.is("POST", "operations/trip/reject")) return accept(c, r, "rejected");
        if (r.is("POST", "operations/trip/actions")) return action(c, r);
        if (r.is("GET", "settings/shift/get-audio/*/*")) {
            JsonObject row = row(c, r.pi(3));
            boolean exists = b(row, r.pi(4) == 1 ? "audio" : "end_audio");
            return obj("url", exists ? r.base + "/files/audio/" + r.p(3) + "_" + r.p(4) + ".wav" : "");
        }
        if (r.is("GET", "settings/airport")) return arr(st.airports);
        return null;
    }

    static JsonObject op(String text) {
        return obj("result", "success", "error", "", "response", text);
    }

    static JsonObject trip(State.Company c, String idOrName) {
        for (JsonObject t : c.t("trips"))
            if (String.valueOf(i(t, "id")).equals(idOrName) || s(t, "name").equals(idOrName)) return t;
        throw fail(404, "Trip not found: " + idOrName);
    }

    static JsonObject row(State.Company c, int rowId) {
        for (JsonObject t : c.t("trips"))
            for (JsonObject row : list(a(t, "rows"))) if (i(row, "id") == rowId) return row;
        throw fail(404, "Trip detail not found: " + rowId);
    }

    /** The trip running on this device, else the driver's running trip. */
    static JsonObject running(State.Company c, String uuid, int employee) {
        JsonObject mine = null;
        for (JsonObject t : c.t("trips")) {
            if (!s(t, "status").equals("running")) continue;
            if (!uuid.isEmpty() && s(t, "device").equals(uuid)) return t;
            if (mine == null && i(t, "driver") == employee) mine = t;
        }
        return mine;
    }

    private static JsonElement startApp(State st, Req r) {
        State.Company c = r.c;
        String uuid = r.h("uniqueid");
        JsonObject dev = null;
        for (JsonObject d : c.t("devices")) if (s(d, "uuid").equals(uuid)) dev = d;
        if (dev == null && !uuid.isEmpty()) dev = c.add("devices", obj("uuid", uuid, "vehicle", i(c.info, "default_vehicle")));
        JsonObject v = dev == null ? null : c.vehicle(i(dev, "vehicle"));
        JsonObject trip = running(c, uuid, r.employee());
        return obj("device", dev == null ? new JsonObject() : obj("id", i(dev, "id")),
                "vehicle", v == null ? new JsonObject() : obj("id", i(v, "id"), "vehicle_id", i(v, "vehicle_id"), "vehicle_name", s(v, "name")),
                "api_key", st.apiKey, "trip", trip == null ? new JsonObject() : details(st, r, c, trip));
    }

    private static JsonElement assignments(State.Company c, Req r) {
        int driver = r.qi("driver_id", r.employee());
        String tab = r.q("tab");
        double tz;
        try {
            tz = Double.parseDouble(r.q("timezone"));
        } catch (NumberFormatException e) {
            tz = J.ZONE.getRules().getStandardOffset(java.time.Instant.now()).getTotalSeconds() / 3600.0;
        }
        long shift = Math.round(tz * 60);
        LocalDateTime from = parse(r.q("from_date")), to = parse(r.q("to_date"));
        LocalDateTime day = (from == null ? utcToLocal(nowUtc()) : from).toLocalDate().atStartOfDay().minusMinutes(shift);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : c.t("trips")) {
            if (i(t, "driver") != driver) continue;
            LocalDateTime w = ts(t, "withdrawal_time");
            boolean rejected = s(t, "status").equals("rejected");
            boolean keep;
            switch (tab) {
                case "new": keep = s(t, "status").equals("pending"); break;
                case "today": keep = !rejected && !w.isBefore(day) && w.isBefore(day.plusDays(1)); break;
                case "upcoming": keep = !rejected && !w.isBefore(day.plusDays(1)); break;
                case "all": keep = within(w, from, to); break;
                default: keep = within(w, from == null ? null : from.minusMinutes(shift), to == null ? null : to.minusMinutes(shift));
            }
            if (keep) out.add(t);
        }
        out.sort(by(t -> s(t, "withdrawal_time")));
        JsonArray res = new JsonArray();
        for (JsonObject t : out) res.add(item(c, t));
        return res;
    }

    static String color(JsonObject t) {
        switch (s(t, "status")) {
            case "pending": return "#F57C00";
            case "waiting": return "#1976D2";
            case "running": return "#388E3C";
            case "rejected": return "#D32F2F";
            default: return s(t, "tour").equals("aborted") ? "#6D4C41" : "#757575";
        }
    }

    static String statusText(JsonObject t) {
        switch (s(t, "status")) {
            case "pending": return "New";
            case "waiting": return "Accepted";
            case "running": return "Running";
            case "rejected": return "Rejected";
            default: return s(t, "tour").equals("aborted") ? "Aborted" : "Completed";
        }
    }

    /** The keys of one assignment list row (also the start of the details object). */
    static JsonObject item(State.Company c, JsonObject t) {
        JsonObject v = c.vehicle(i(t, "vehicle"));
        JsonObject g = o(c.info, "garage");
        return obj("trip_id", i(t, "id"), "trip_name", s(t, "name"), "vehicle_id", i(v, "id"), "vehicle_no", i(v, "vehicle_id"),
                "vehicle_name", s(v, "name"), "vehicle_license_plate", s(v, "plate"), "color", color(t), "trip_type", s(t, "type"),
                "status", statusText(t), "trip_status", s(t, "status"), "trip_tour_status", s(t, "tour"),
                "location_from", s(t, "from"), "location_to", s(t, "to"), "withdrawal_datetime", s(t, "withdrawal_time"),
                "deliver_datetime", s(t, "deliver_time"), "shift", s(t, "shift"), "garage_name", s(g, "name"),
                "garage_location", s(g, "location"), "garage_lat", d(g, "lat"), "garage_long", d(g, "lng"));
    }

    static JsonObject details(State st, Req r, State.Company c, JsonObject t) {
        JsonObject o = item(c, t);
        for (String k : PLANNED) {
            if (has(t, k)) o.addProperty(k, s(t, k));
            if (has(t, "actual_" + k)) o.addProperty("actual_" + k, s(t, "actual_" + k));
        }
        JsonArray from = a(t, "from_ll"), to = a(t, "to_ll");
        put(o, "employee_id", i(t, "driver"));
        put(o, "customer_id", i(t, "customer_id"));
        put(o, "customer_name", s(t, "customer"));
        put(o, "pax", i(t, "pax"));
        put(o, "sign", s(t, "sign"));
        put(o, "comment_for_driver", s(t, "comment"));
        put(o, "poc_name", s(t, "poc_name"));
        put(o, "poc_mobile", s(t, "poc_mobile"));
        put(o, "poc_phone", s(t, "poc_phone"));
        put(o, "shift_description", s(t, "shift_description"));
        put(o, "flight", s(t, "flight"));
        put(o, "alarm", !s(t, "alarm_type").isEmpty());
        put(o, "alarm_type", s(t, "alarm_type"));
        put(o, "external", b(t, "external"));
        put(o, "rental", b(t, "rental"));
        put(o, "internal", !b(t, "external") && !b(t, "rental"));
        put(o, "bus_availability", b(t, "bus_availability"));
        put(o, "upload_file1", a(t, "files").size() > 0);
        put(o, "upload_file2", a(t, "files").size() > 1);
        if (from.size() == 2) {
            put(o, "withdrawal_latitude", from.get(0));
            put(o, "withdrawal_longitude", from.get(1));
        }
        if (to.size() == 2) {
            put(o, "deliver_latitude", to.get(0));
            put(o, "deliver_longitude", to.get(1));
        }
        JsonArray via = new JsonArray();
        for (JsonObject p : list(a(t, "via")))
            via.add(obj("sequence", via.size() + 1, "place", s(p, "place"), "latitude", d(p, "lat"), "longitude", d(p, "lng")));
        o.add("via_points", via);
        JsonObject shared = o(t, "shared");
        State.Company host = shared == null ? null : st.company(s(shared, "domain"));
        put(o, "shared", host != null);
        if (host != null) {
            JsonObject ht = host.trip(i(shared, "trip"));
            put(o, "host_domain", host.dbName());
            put(o, "target_domain", c.dbName());
            put(o, "host_base_url", r.base);
            put(o, "host_trip_id", i(shared, "trip"));
            put(o, "host_gen_tid", s(ht, "name"));
            put(o, "target_domain_prefix", c.dbName());
        }
        if (s(t, "type").equalsIgnoreCase("FIXED")) {
            JsonArray rows = new JsonArray();
            for (JsonObject row : list(a(t, "rows"))) {
                JsonObject x = obj("id", i(row, "id"), "travel_from", s(row, "from"), "travel_to", s(row, "to"),
                        "start_time", s(row, "start_time"), "end_time", s(row, "end_time"), "pax", i(row, "pax"),
                        "comment", s(row, "comment"), "trip_status", s(row, "status"), "audio_exists", b(row, "audio"),
                        "end_audio_exists", b(row, "end_audio"), "custom_id", s(row, "custom_id"));
                if (has(row, "host_row")) put(x, "host_fixed_trip_data_details_id", i(row, "host_row"));
                rows.add(x);
            }
            o.add("data_details", rows);
        }
        return o;
    }

    private static JsonElement attachment(Req r, JsonObject t, int serial) {
        JsonArray files = a(t, "files");
        if (serial < 1 || serial > files.size()) throw fail(404, "No attachment " + serial + " for " + s(t, "name"));
        JsonObject f = files.get(serial - 1).getAsJsonObject();
        String name = s(f, "name");
        if (b(f, "url"))
            return obj("name", name, "type", "url", "url", r.base + "/files/trip/" + i(t, "id") + "/" + serial + "/" + name);
        return obj("name", name, "type", "data", "data", java.util.Base64.getEncoder().encodeToString(Extras.file(name, s(t, "name"))));
    }

    private static JsonObject owned(State.Company c, Req r, int id) {
        JsonObject t = c.find("trips", id);
        if (t == null) throw fail(404, "Trip not found: " + id);
        if (!r.host && i(t, "driver") != r.employee()) throw fail(400, "Trip " + s(t, "name") + " is not assigned to you");
        return t;
    }

    /** Accept (to "waiting") or reject: only a pending trip. */
    private static JsonElement accept(State.Company c, Req r, String to) {
        JsonObject t = owned(c, r, i(r.json(), "trip_id"));
        if (!s(t, "status").equals("pending")) throw fail(400, "Trip " + s(t, "name") + " is " + s(t, "status") + ", not pending");
        t.addProperty("status", to);
        if (to.equals("waiting")) t.addProperty("tour", "accepted");
        else t.addProperty("reject_remark", s(r.json(), "reject_remark"));
        return op("Trip " + s(t, "name") + (to.equals("waiting") ? " accepted" : " rejected"));
    }

    private static JsonElement action(State.Company c, Req r) {
        JsonObject b = r.json();
        String step = s(b, "trip_tour_status").toLowerCase();
        LocalDateTime at = parse(s(b, "actual_time"));
        if (at == null) at = nowUtc();
        if (step.startsWith("trip-")) return rowAction(c, r, b, step, at);
        JsonObject t = owned(c, r, i(b, "trip_id"));
        String tour = s(t, "tour"), status = s(t, "status");
        if (step.equals(tour) || step.equals("backtogarage") && tour.equals("reachedatgarage"))
            return op("Trip " + s(t, "name") + " already " + tour);
        if (step.equals("aborted")) {
            if (!status.equals("running") && !status.equals("waiting")) throw fail(400, "Trip " + s(t, "name") + " is " + status);
            t.addProperty("status", "closed");
            t.addProperty("tour", "aborted");
            t.addProperty("abort_reason", s(b, "abort_reason"));
            t.addProperty("aborted_at", t(at));
            OfficeApi.autoEntry(c, t);
            return op("Trip " + s(t, "name") + " aborted");
        }
        String[] def = Arrays.stream(STEPS).filter(x -> x[0].equals(step)).findFirst().orElseThrow(() -> fail(400, "Unknown trip step: " + step));
        boolean ok = step.equals("started") ? status.equals("waiting")
                : status.equals("running") && Arrays.asList(def[2].split(" ")).contains(tour);
        if (!ok) throw fail(400, "Trip was updated: " + s(t, "name") + " is " + status + (tour.isEmpty() ? "" : "/" + tour) + ", cannot do " + step);
        t.addProperty("tour", step);
        t.addProperty("actual_" + def[1], t(at));
        if (step.equals("started")) {
            t.addProperty("status", "running");
            t.addProperty("actual_withdrawal_latlong", s(b, "actual_latlong"));
            t.addProperty("alarm_type", alarm(ts(t, "withdrawal_time"), at));
            if (!s(b, "device_id").isEmpty()) t.addProperty("device", s(b, "device_id"));
        }
        if (step.equals("reachedatgarage")) {
            if (!has(t, "actual_end_departure_time")) t.addProperty("actual_end_departure_time", t(at));
            t.addProperty("status", "closed");
            OfficeApi.autoEntry(c, t);
        }
        return op("Trip " + s(t, "name") + " " + step);
    }

    private static JsonElement rowAction(State.Company c, Req r, JsonObject b, String step, LocalDateTime at) {
        JsonObject row = row(c, i(b, "trip_id"));
        JsonObject t = null;
        for (JsonObject x : c.t("trips")) if (a(x, "rows").contains(row)) t = x;
        owned(c, r, i(t, "id"));
        if (!s(t, "status").equals("running")) throw fail(400, "Trip " + s(t, "name") + " is not running");
        String now = s(row, "status");
        if (step.equals("trip-started") && now.isEmpty()) {
            row.addProperty("status", "trip-started");
            row.addProperty("pax", i(b, "pax"));
            row.addProperty("actual_start_time", t(at));
        } else if (step.equals("trip-closed") && (now.equals("trip-started") || now.equals("started"))) {
            row.addProperty("status", "trip-closed");
            row.addProperty("actual_end_time", t(at));
        } else {
            throw fail(400, "Trip detail " + i(row, "id") + " is '" + now + "', cannot do " + step);
        }
        return op("Trip detail " + i(row, "id") + " " + step);
    }

    static String alarm(LocalDateTime planned, LocalDateTime actual) {
        long late = planned == null ? 0 : Duration.between(planned, actual).toMinutes();
        return late > 15 ? "alarm" : late >= 5 ? "warning" : "";
    }

    /** Seed trip: planned times from its day offset, and actual times up to its tour status. */
    static void prepare(JsonObject t) {
        LocalDateTime w = seedTime(t);
        int minutes = has(t, "minutes") ? i(t, "minutes") : 45;
        boolean mid = b(t, "bus_availability");
        LocalDateTime sd = w.plusMinutes(20);
        LocalDateTime ea = sd.plusMinutes(minutes + (mid ? 15 : 0));
        t.addProperty("withdrawal_time", t(w));
        t.addProperty("start_arrive_time", t(w.plusMinutes(15)));
        t.addProperty("start_departure_time", t(sd));
        if (mid) {
            t.addProperty("stop_mid_trip_time", t(sd.plusMinutes(minutes / 2)));
            t.addProperty("restart_mid_trip_time", t(sd.plusMinutes(minutes / 2 + 15)));
        }
        t.addProperty("end_arrive_time", t(ea));
        t.addProperty("end_departure_time", t(ea.plusMinutes(5)));
        t.addProperty("deliver_time", t(ea.plusMinutes(20)));
        if (!has(t, "tour")) t.addProperty("tour", "");
        for (JsonObject row : list(a(t, "rows"))) {
            LocalDateTime start = sd.plusMinutes(i(row, "at"));
            row.addProperty("start_time", t(start));
            row.addProperty("end_time", t(start.plusMinutes(has(row, "minutes") ? i(row, "minutes") : 20)));
            if (!has(row, "status")) row.addProperty("status", s(t, "status").equals("closed") ? "trip-closed" : "");
        }
        String status = s(t, "status");
        if (!status.equals("running") && !status.equals("closed")) return;
        String upto = s(t, "tour").equals("aborted") ? "started" : s(t, "tour");
        for (String[] step : STEPS) {
            if (!mid && step[0].startsWith("mid")) continue;
            t.addProperty("actual_" + step[1], t(ts(t, step[1]).plusMinutes(i(t, "delay"))));
            if (step[0].equals(upto)) break;
        }
        t.addProperty("alarm_type", alarm(w, ts(t, "actual_withdrawal_time")));
        if (s(t, "tour").equals("aborted")) t.addProperty("aborted_at", t(ts(t, "actual_withdrawal_time").plusMinutes(30)));
    }
}

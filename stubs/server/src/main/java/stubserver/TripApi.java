// Stand-in for the app's backend server (not the real one): login, start-up, assignments and trip actions.
package stubserver;

import static stubserver.Json.*;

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
            out.add(obj("id", integer(c.info, "id"), "name", string(c.info, "name"), "db_name", c.dbName()));
        return out;
    }

    static JsonElement login(State st, Req r) {
        List<String> domains = r.ex.getRequestHeaders().get("domain");
        State.Company c = st.company(domains == null || domains.isEmpty() ? "" : domains.get(0).trim());
        if (c == null) throw fail(403, "Unknown company");
        JsonObject in = object(r.json(), "user");
        for (JsonObject u : c.table("users")) {
            if (!string(u, "username").equalsIgnoreCase(string(in, "username")) || !string(u, "password").equals(string(in, "password"))) continue;
            State.Session session = new State.Session();
            session.company = c;
            session.user = u;
            String token = UUID.randomUUID().toString().replace("-", "");
            st.sessions.put(token, session);
            int emp = integer(u, "employee_id");
            JsonObject e = c.find("employees", emp);
            JsonObject user = obj("username", string(u, "username"), "token", token, "user_id", integer(u, "user_id"),
                    "name", string(e, "name"), "email", string(u, "email"), "image", r.base + "/files/user/" + emp + ".png",
                    "partner_id", integer(u, "partner_id"), "employee_id", emp, "firebase_uid", string(u, "firebase_uid"),
                    "address", string(e, "address"), "work_phone", string(u, "work_phone"), "mobile_phone", string(e, "mobile"),
                    "firebase_token", "", "company_id", integer(c.info, "id"), "company_name", string(c.info, "name"),
                    "domain", c.dbName(), "base_url", r.base, "fb_gps_interval_type", string(u, "gps_interval_type"),
                    "fb_gps_interval_value", integer(u, "gps_interval_value"));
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
            boolean on = r.segment(2).equals("subscribe");
            JsonArray topics = r.json().has("topics") ? r.json().getAsJsonArray("topics") : new JsonArray();
            if (on) r.user.add("topics", topics);
            else r.user.remove("topics");
            return op((on ? "Subscribed to " : "Unsubscribed from ") + topics.size() + " topics");
        }
        if (r.is("GET", "operations/assignment")) return assignments(c, r);
        if (r.is("GET", "operations/assignment/*")) return details(st, r, c, trip(c, r.segment(2)));
        if (r.is("GET", "operations/assignment/*/*")) return attachment(r, trip(c, r.segment(2)), r.segmentNumber(3));
        if (r.is("POST", "operations/trip/accept")) return accept(c, r, "waiting");
        if (r.is("POST", "operations/trip/reject")) return accept(c, r, "rejected");
        if (r.is("POST", "operations/trip/actions")) return action(c, r);
        if (r.is("GET", "settings/shift/get-audio/*/*")) {
            JsonObject row = row(c, r.segmentNumber(3));
            boolean exists = flag(row, r.segmentNumber(4) == 1 ? "audio" : "end_audio");
            return obj("url", exists ? r.base + "/files/audio/" + r.segment(3) + "_" + r.segment(4) + ".wav" : "");
        }
        if (r.is("GET", "settings/airport")) return arr(st.airports);
        return null;
    }

    static JsonObject op(String text) {
        return obj("result", "success", "error", "", "response", text);
    }

    /** A trip of this company by id or name; the backend answers 500 for a trip it does not hold, as the app's link check expects. */
    static JsonObject trip(State.Company c, String idOrName) {
        for (JsonObject t : c.table("trips"))
            if (String.valueOf(integer(t, "id")).equals(idOrName) || string(t, "name").equals(idOrName)) return t;
        throw fail(500, "Trip not found: " + idOrName);
    }

    static JsonObject row(State.Company c, int rowId) {
        for (JsonObject t : c.table("trips"))
            for (JsonObject row : list(array(t, "rows"))) if (integer(row, "id") == rowId) return row;
        throw fail(404, "Trip detail not found: " + rowId);
    }

    /** The trip running on this device, else the driver's running trip. */
    static JsonObject running(State.Company c, String uuid, int employee) {
        JsonObject mine = null;
        for (JsonObject t : c.table("trips")) {
            if (!string(t, "status").equals("running")) continue;
            if (!uuid.isEmpty() && string(t, "device").equals(uuid)) return t;
            if (mine == null && integer(t, "driver") == employee) mine = t;
        }
        return mine;
    }

    private static JsonElement startApp(State st, Req r) {
        State.Company c = r.c;
        String uuid = r.header("uniqueid");
        JsonObject dev = null;
        for (JsonObject d : c.table("devices")) if (string(d, "uuid").equals(uuid)) dev = d;
        if (dev == null && !uuid.isEmpty()) dev = c.add("devices", obj("uuid", uuid, "vehicle", integer(c.info, "default_vehicle")));
        JsonObject v = dev == null ? null : c.vehicle(integer(dev, "vehicle"));
        JsonObject trip = running(c, uuid, r.employee());
        return obj("device", dev == null ? new JsonObject() : obj("id", integer(dev, "id")),
                "vehicle", v == null ? new JsonObject() : obj("id", integer(v, "id"), "vehicle_id", integer(v, "vehicle_id"), "vehicle_name", string(v, "name")),
                "api_key", st.apiKey, "trip", trip == null ? new JsonObject() : details(st, r, c, trip));
    }

    private static JsonElement assignments(State.Company c, Req r) {
        int driver = r.queryNumber("driver_id", r.employee());
        String tab = r.query("tab");
        double tz;
        try {
            tz = Double.parseDouble(r.query("timezone"));
        } catch (NumberFormatException e) {
            tz = Json.ZONE.getRules().getStandardOffset(java.time.Instant.now()).getTotalSeconds() / 3600.0;
        }
        long shift = Math.round(tz * 60);
        LocalDateTime from = parse(r.query("from_date")), to = parse(r.query("to_date"));
        LocalDateTime day = (from == null ? utcToLocal(nowUtc()) : from).toLocalDate().atStartOfDay().minusMinutes(shift);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : c.table("trips")) {
            if (integer(t, "driver") != driver) continue;
            LocalDateTime w = time(t, "withdrawal_time");
            boolean rejected = string(t, "status").equals("rejected");
            boolean keep;
            switch (tab) {
                case "new": keep = string(t, "status").equals("pending"); break;
                case "today": keep = !rejected && !w.isBefore(day) && w.isBefore(day.plusDays(1)); break;
                case "upcoming": keep = !rejected && !w.isBefore(day.plusDays(1)); break;
                case "all": keep = within(w, from, to); break;
                default: keep = within(w, from == null ? null : from.minusMinutes(shift), to == null ? null : to.minusMinutes(shift));
            }
            if (keep) out.add(t);
        }
        out.sort(by(t -> string(t, "withdrawal_time")));
        JsonArray res = new JsonArray();
        for (JsonObject t : out) res.add(item(c, t));
        return res;
    }

    static String color(JsonObject t) {
        switch (string(t, "status")) {
            case "pending": return "#F57C00";
            case "waiting": return "#1976D2";
            case "running": return "#388E3C";
            case "rejected": return "#D32F2F";
            default: return string(t, "tour").equals("aborted") ? "#6D4C41" : "#757575";
        }
    }

    static String statusText(JsonObject t) {
        switch (string(t, "status")) {
            case "pending": return "New";
            case "waiting": return "Accepted";
            case "running": return "Running";
            case "rejected": return "Rejected";
            default: return string(t, "tour").equals("aborted") ? "Aborted" : "Completed";
        }
    }

    /** The keys of one assignment list row (also the start of the details object). */
    static JsonObject item(State.Company c, JsonObject t) {
        JsonObject v = c.vehicle(integer(t, "vehicle"));
        JsonObject g = object(c.info, "garage");
        return obj("trip_id", integer(t, "id"), "trip_name", string(t, "name"), "vehicle_id", integer(v, "id"), "vehicle_no", integer(v, "vehicle_id"),
                "vehicle_name", string(v, "name"), "vehicle_license_plate", string(v, "plate"), "color", color(t), "trip_type", string(t, "type"),
                "status", statusText(t), "trip_status", string(t, "status"), "trip_tour_status", string(t, "tour"),
                "location_from", string(t, "from"), "location_to", string(t, "to"), "withdrawal_datetime", string(t, "withdrawal_time"),
                "deliver_datetime", string(t, "deliver_time"), "shift", string(t, "shift"), "garage_name", string(g, "name"),
                "garage_location", string(g, "location"), "garage_lat", number(g, "lat"), "garage_long", number(g, "lng"));
    }

    static JsonObject details(State st, Req r, State.Company c, JsonObject t) {
        JsonObject o = item(c, t);
        for (String k : PLANNED) {
            if (has(t, k)) o.addProperty(k, string(t, k));
            if (has(t, "actual_" + k)) o.addProperty("actual_" + k, string(t, "actual_" + k));
        }
        JsonArray from = array(t, "from_ll"), to = array(t, "to_ll");
        put(o, "employee_id", integer(t, "driver"));
        put(o, "customer_id", integer(t, "customer_id"));
        put(o, "customer_name", string(t, "customer"));
        put(o, "pax", integer(t, "pax"));
        put(o, "sign", string(t, "sign"));
        put(o, "comment_for_driver", string(t, "comment"));
        put(o, "poc_name", string(t, "poc_name"));
        put(o, "poc_mobile", string(t, "poc_mobile"));
        put(o, "poc_phone", string(t, "poc_phone"));
        put(o, "shift_description", string(t, "shift_description"));
        put(o, "flight", string(t, "flight"));
        put(o, "alarm", !string(t, "alarm_type").isEmpty());
        put(o, "alarm_type", string(t, "alarm_type"));
        put(o, "external", flag(t, "external"));
        put(o, "rental", flag(t, "rental"));
        put(o, "internal", !flag(t, "external") && !flag(t, "rental"));
        put(o, "bus_availability", flag(t, "bus_availability"));
        put(o, "upload_file1", array(t, "files").size() > 0);
        put(o, "upload_file2", array(t, "files").size() > 1);
        if (from.size() == 2) {
            put(o, "withdrawal_latitude", from.get(0));
            put(o, "withdrawal_longitude", from.get(1));
        }
        if (to.size() == 2) {
            put(o, "deliver_latitude", to.get(0));
            put(o, "deliver_longitude", to.get(1));
        }
        JsonArray via = new JsonArray();
        for (JsonObject p : list(array(t, "via")))
            via.add(obj("sequence", via.size() + 1, "place", string(p, "place"), "latitude", number(p, "lat"), "longitude", number(p, "lng")));
        o.add("via_points", via);
        JsonObject shared = object(t, "shared");
        State.Company host = shared == null ? null : st.company(string(shared, "domain"));
        put(o, "shared", host != null);
        if (host != null) {
            JsonObject ht = host.trip(integer(shared, "trip"));
            put(o, "host_domain", host.dbName());
            put(o, "target_domain", c.dbName());
            put(o, "host_base_url", r.base);
            put(o, "host_trip_id", integer(shared, "trip"));
            put(o, "host_gen_tid", string(ht, "name"));
            put(o, "target_domain_prefix", c.dbName());
        }
        if (string(t, "type").equalsIgnoreCase("FIXED")) {
            JsonArray rows = new JsonArray();
            for (JsonObject row : list(array(t, "rows"))) {
                JsonObject x = obj("id", integer(row, "id"), "travel_from", string(row, "from"), "travel_to", string(row, "to"),
                        "start_time", string(row, "start_time"), "end_time", string(row, "end_time"), "pax", integer(row, "pax"),
                        "comment", string(row, "comment"), "trip_status", string(row, "status"), "audio_exists", flag(row, "audio"),
                        "end_audio_exists", flag(row, "end_audio"), "custom_id", string(row, "custom_id"));
                if (has(row, "host_row")) put(x, "host_fixed_trip_data_details_id", integer(row, "host_row"));
                rows.add(x);
            }
            o.add("data_details", rows);
        }
        return o;
    }

    private static JsonElement attachment(Req r, JsonObject t, int serial) {
        JsonArray files = array(t, "files");
        if (serial < 1 || serial > files.size()) throw fail(404, "No attachment " + serial + " for " + string(t, "name"));
        JsonObject f = files.get(serial - 1).getAsJsonObject();
        String name = string(f, "name");
        if (flag(f, "url"))
            return obj("name", name, "type", "url", "url", r.base + "/files/trip/" + integer(t, "id") + "/" + serial + "/" + name);
        return obj("name", name, "type", "data", "data", java.util.Base64.getEncoder().encodeToString(Extras.file(name, string(t, "name"))));
    }

    private static JsonObject owned(State.Company c, Req r, int id) {
        JsonObject t = c.find("trips", id);
        if (t == null) throw fail(404, "Trip not found: " + id);
        if (!r.host && integer(t, "driver") != r.employee()) throw fail(400, "Trip " + string(t, "name") + " is not assigned to you");
        return t;
    }

    /** Accept (to "waiting") or reject: only a pending trip. */
    private static JsonElement accept(State.Company c, Req r, String to) {
        JsonObject t = owned(c, r, integer(r.json(), "trip_id"));
        if (!string(t, "status").equals("pending")) throw fail(400, "Trip " + string(t, "name") + " is " + string(t, "status") + ", not pending");
        t.addProperty("status", to);
        if (to.equals("waiting")) t.addProperty("tour", "accepted");
        else t.addProperty("reject_remark", string(r.json(), "reject_remark"));
        return op("Trip " + string(t, "name") + (to.equals("waiting") ? " accepted" : " rejected"));
    }

    private static JsonElement action(State.Company c, Req r) {
        JsonObject b = r.json();
        String step = string(b, "trip_tour_status").toLowerCase();
        LocalDateTime at = parse(string(b, "actual_time"));
        if (at == null) at = nowUtc();
        if (step.startsWith("trip-")) return rowAction(c, r, b, step, at);
        JsonObject t = owned(c, r, integer(b, "trip_id"));
        String tour = string(t, "tour"), status = string(t, "status");
        if (step.equals(tour) || step.equals("backtogarage") && tour.equals("reachedatgarage"))
            return op("Trip " + string(t, "name") + " already " + tour);
        if (step.equals("aborted")) {
            if (!status.equals("running") && !status.equals("waiting")) throw fail(400, "Trip " + string(t, "name") + " is " + status);
            t.addProperty("status", "closed");
            t.addProperty("tour", "aborted");
            t.addProperty("abort_reason", string(b, "abort_reason"));
            t.addProperty("aborted_at", timeText(at));
            OfficeApi.autoEntry(c, t);
            return op("Trip " + string(t, "name") + " aborted");
        }
        String[] def = Arrays.stream(STEPS).filter(x -> x[0].equals(step)).findFirst().orElseThrow(() -> fail(400, "Unknown trip step: " + step));
        boolean ok = step.equals("started") ? status.equals("waiting")
                : status.equals("running") && Arrays.asList(def[2].split(" ")).contains(tour);
        if (!ok) throw fail(400, "Trip was updated: " + string(t, "name") + " is " + status + (tour.isEmpty() ? "" : "/" + tour) + ", cannot do " + step);
        t.addProperty("tour", step);
        t.addProperty("actual_" + def[1], timeText(at));
        if (step.equals("started")) {
            t.addProperty("status", "running");
            t.addProperty("actual_withdrawal_latlong", string(b, "actual_latlong"));
            t.addProperty("alarm_type", alarm(time(t, "withdrawal_time"), at));
            if (!string(b, "device_id").isEmpty()) t.addProperty("device", string(b, "device_id"));
        }
        if (step.equals("reachedatgarage")) {
            if (!has(t, "actual_end_departure_time")) t.addProperty("actual_end_departure_time", timeText(at));
            t.addProperty("status", "closed");
            OfficeApi.autoEntry(c, t);
        }
        return op("Trip " + string(t, "name") + " " + step);
    }

    private static JsonElement rowAction(State.Company c, Req r, JsonObject b, String step, LocalDateTime at) {
        JsonObject row = row(c, integer(b, "trip_id"));
        JsonObject t = null;
        for (JsonObject x : c.table("trips")) if (array(x, "rows").contains(row)) t = x;
        owned(c, r, integer(t, "id"));
        if (!string(t, "status").equals("running")) throw fail(400, "Trip " + string(t, "name") + " is not running");
        String now = string(row, "status");
        if (step.equals("trip-started") && now.isEmpty()) {
            row.addProperty("status", "trip-started");
            row.addProperty("pax", integer(b, "pax"));
            row.addProperty("actual_start_time", timeText(at));
        } else if (step.equals("trip-closed") && (now.equals("trip-started") || now.equals("started"))) {
            row.addProperty("status", "trip-closed");
            row.addProperty("actual_end_time", timeText(at));
        } else {
            throw fail(400, "Trip detail " + integer(row, "id") + " is '" + now + "', cannot do " + step);
        }
        return op("Trip detail " + integer(row, "id") + " " + step);
    }

    static String alarm(LocalDateTime planned, LocalDateTime actual) {
        long late = planned == null ? 0 : Duration.between(planned, actual).toMinutes();
        return late > 15 ? "alarm" : late >= 5 ? "warning" : "";
    }

    /** Seed trip: planned times from its day offset, and actual times up to its tour status. */
    static void prepare(JsonObject t) {
        LocalDateTime w = seedTime(t);
        int minutes = has(t, "minutes") ? integer(t, "minutes") : 45;
        boolean mid = flag(t, "bus_availability");
        LocalDateTime sd = w.plusMinutes(20);
        LocalDateTime ea = sd.plusMinutes(minutes + (mid ? 15 : 0));
        t.addProperty("withdrawal_time", timeText(w));
        t.addProperty("start_arrive_time", timeText(w.plusMinutes(15)));
        t.addProperty("start_departure_time", timeText(sd));
        if (mid) {
            t.addProperty("stop_mid_trip_time", timeText(sd.plusMinutes(minutes / 2)));
            t.addProperty("restart_mid_trip_time", timeText(sd.plusMinutes(minutes / 2 + 15)));
        }
        t.addProperty("end_arrive_time", timeText(ea));
        t.addProperty("end_departure_time", timeText(ea.plusMinutes(5)));
        t.addProperty("deliver_time", timeText(ea.plusMinutes(20)));
        if (!has(t, "tour")) t.addProperty("tour", "");
        for (JsonObject row : list(array(t, "rows"))) {
            LocalDateTime start = sd.plusMinutes(integer(row, "at"));
            row.addProperty("start_time", timeText(start));
            row.addProperty("end_time", timeText(start.plusMinutes(has(row, "minutes") ? integer(row, "minutes") : 20)));
            if (!has(row, "status")) row.addProperty("status", string(t, "status").equals("closed") ? "trip-closed" : "");
        }
        String status = string(t, "status");
        if (!status.equals("running") && !status.equals("closed")) return;
        String upto = string(t, "tour").equals("aborted") ? "started" : string(t, "tour");
        for (String[] step : STEPS) {
            if (!mid && step[0].startsWith("mid")) continue;
            t.addProperty("actual_" + step[1], timeText(time(t, step[1]).plusMinutes(integer(t, "delay"))));
            if (step[0].equals(upto)) break;
        }
        t.addProperty("alarm_type", alarm(w, time(t, "actual_withdrawal_time")));
        if (string(t, "tour").equals("aborted")) t.addProperty("aborted_at", timeText(time(t, "actual_withdrawal_time").plusMinutes(30)));
    }
}

// Stand-in for the app's backend server (not the real one): deviations, bus logs, calendar entries and time sheets.
package stubserver;

import static stubserver.Json.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import stubserver.StubServer.Req;

final class OfficeApi {
    private OfficeApi() {
    }

    static final String[] BUS_TEXT = {"admin_comment", "extra_cleaning_comments", "window_crack_status", "damage_status_withdrawal",
            "damage_comments_return", "damage_comments_withdrawal", "cleaning_status", "window_crack_comments", "bus_whole_day_comments",
            "daily_routines_comments", "damage_status_return", "bus_whole_day_status", "extra_cleaning_status", "cleaning_comments",
            "straighten_status", "straighten_comments", "other_comments", "taken_out_trash_comments", "cleaning_window_comments"};
    static final String[] BUS_FLAGS = {"is_send", "cleaning_window", "other", "daily_routines", "taken_out_trash"};
    /** Time-sheet deviation points and the planned trip time each one belongs to. */
    static final String[][] POINTS = {{"a", "withdrawal_time"}, {"b1", "start_arrive_time"}, {"b2", "start_departure_time"},
            {"c1", "end_arrive_time"}, {"c2", "end_departure_time"}, {"d", "deliver_time"}};

    static JsonElement route(State st, Req r) {
        State.Company c = r.c;
        // deviations
        if (r.is("GET", "deviation/category")) return arr(c.table("deviation_categories"));
        if (r.is("GET", "deviation/trip/*")) {
            JsonArray out = new JsonArray();
            for (JsonObject t : c.table("trips"))
                if (integer(t, "driver") == r.segmentNumber(2) && string(t, "type").equalsIgnoreCase(r.query("type")) && !string(t, "status").equals("rejected"))
                    out.add(obj("trip_id", integer(t, "id"), "id", integer(t, "id"), "name", string(t, "name"), "trip_type", string(t, "type"),
                            "customer_name", string(t, "customer"), "loc_from", string(t, "from"), "loc_to", string(t, "to")));
            return out;
        }
        if (r.is("POST", "deviation/post")) return addDeviation(c, r);
        if (r.is("GET", "deviation/post")) return deviations(c, r);
        // bus logs
        if (r.is("GET", "bus-log/list/*")) {
            List<JsonObject> logs = new ArrayList<>();
            for (JsonObject l : c.table("bus_logs")) if (integer(l, "vehicle_id") == r.segmentNumber(2)) logs.add(l);
            logs.sort((x, y) -> integer(y, "id") - integer(x, "id"));
            JsonArray out = new JsonArray();
            for (JsonObject l : logs) out.add(busLog(l));
            return obj("total", out.size(), "result", out);
        }
        if (r.is("POST", "bus-log")) return saveBusLog(c, r, c.add("bus_logs", obj("create_uid", r.userId(), "create_date", localNow())));
        if (r.is("PUT", "bus-log/*")) {
            JsonObject l = c.get("bus_logs", r.segmentNumber(1));
            if (flag(l, "is_send") || flag(l, "is_approved")) throw fail(400, "Bus log " + integer(l, "id") + " is already sent");
            return saveBusLog(c, r, l);
        }
        if (r.is("GET", "bus-log/*")) return busLog(c.get("bus_logs", r.segmentNumber(1)));
        // calendar
        if (r.is("GET", "payroll/hr/get_calendar_entry_categories")) {
            JsonArray out = new JsonArray();
            for (JsonObject k : c.table("calendar_categories")) if (r.query("type").isEmpty() || string(k, "type").equals(r.query("type"))) out.add(k);
            return out;
        }
        if (r.is("GET", "payroll/hr/get_calendar_entries")) return calendar(c, r);
        if (r.is("POST", "payroll/hr/availability")) {
            JsonObject e = obj("type", r.query("entry_type").isEmpty() ? "absence" : r.query("entry_type"), "approval_status", "pending",
                    "entry_by", r.userId(), "is_treated", false, "is_paid", false);
            return saveEntry(c, r, e, true);
        }
        if (r.is("PUT", "payroll/hr/availability/*")) {
            JsonObject e = c.get("calendar_entries", r.segmentNumber(3));
            if (flag(e, "is_treated")) throw fail(400, "Entry " + integer(e, "id") + " is already treated");
            return saveEntry(c, r, e, false);
        }
        // time sheets
        if (r.is("GET", "payroll/view")) return month(c, r);
        if (r.is("GET", "payroll/timesheet/get_add_time_trips/*/*")) {
            String type = r.segment(4).startsWith("Fixed") ? "FIXED" : "NORMAL";
            JsonArray out = new JsonArray();
            for (JsonObject t : c.table("trips"))
                if (integer(t, "driver") == r.segmentNumber(3) && string(t, "type").equals(type) && string(t, "status").equals("closed") && entryOf(c, integer(t, "id")) == null)
                    out.add(obj("id", integer(t, "id"), "gen_tid", string(t, "name"), "partner_name", string(t, "customer"), "from", string(t, "from"), "to", string(t, "to")));
            return obj("trip_list", out);
        }
        if (r.is("POST", "payroll/timesheet/deviation")) return comment(c, r);
        if (r.is("POST", "payroll/timesheet")) return create(c, r);
        if (r.is("GET", "payroll/timesheet/log/*")) {
            JsonArray out = new JsonArray();
            for (JsonObject l : list(array(c.get("timesheets", r.segmentNumber(3)), "log"))) {
                JsonObject x = l.deepCopy();
                x.remove("shift");
                x.addProperty("submitted_by_name", userName(c, integer(l, "submitted_by_id")));
                out.add(x);
            }
            return out;
        }
        if (r.is("GET", "payroll/timesheet/*")) return obj("data", sheet(c, r, c.get("timesheets", r.segmentNumber(2))));
        if (r.is("PUT", "payroll/timesheet/*")) return update(c, r, c.get("timesheets", r.segmentNumber(2)));
        if (r.is("DELETE", "payroll/timesheet/*")) {
            JsonObject e = c.get("timesheets", r.segmentNumber(2));
            boolean ok = string(e, "reg").toLowerCase().startsWith("m") && integer(e, "create_uid") == r.userId() && !locked(e);
            if (ok) c.table("timesheets").remove(e);
            return obj("data", obj("status", ok ? "success" : "Entry " + integer(e, "id") + " cannot be deleted"));
        }
        return null;
    }

    static String localNow() {
        return space(utcToLocal(nowUtc()));
    }

    static String userName(State.Company c, int userId) {
        for (JsonObject u : c.table("users")) if (integer(u, "user_id") == userId) return c.employeeName(integer(u, "employee_id"));
        return userId == 0 ? "System" : "";
    }

    // ---- deviations ----
    private static JsonElement addDeviation(State.Company c, Req r) {
        JsonObject b = r.json();
        JsonObject cat = c.find("deviation_categories", integer(b, "category_id"));
        if (cat == null) throw fail(400, "Unknown deviation category");
        if (string(b, "description").trim().isEmpty()) throw fail(400, "Description is required");
        LocalDateTime when = parse(string(b, "date_of_event"));
        if (when == null) throw fail(400, "date_of_event must be yyyy-MM-dd HH:mm:ss");
        int trip = integer(b, "attached_trip_id");
        if (trip > 0 && c.trip(trip) == null) throw fail(400, "Unknown trip " + trip);
        JsonObject d = c.add("deviations", obj("category", integer(cat, "id"), "trip", trip, "trip_type", string(b, "attached_trip_type"),
                "date", timeText(when), "description", string(b, "description"), "status", "awaiting", "submitted_by", r.userId(),
                "type", string(b, "deviation_type"), "partner_id", integer(r.user, "partner_id")));
        return deviation(c, d);
    }

    private static JsonElement deviations(State.Company c, Req r) {
        String tab = r.query("tab");
        LocalDateTime monthAgo = nowUtc().minusDays(30);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject d : c.table("deviations")) {
            JsonObject trip = c.trip(integer(d, "trip"));
            if (integer(d, "submitted_by") != r.userId() && (trip == null || integer(trip, "driver") != r.employee())) continue;
            String status = string(d, "status");
            if (tab.equals("latest") && time(d, "date").isBefore(monthAgo)) continue;
            if (tab.equals("active") && (status.equals("treated") || status.equals("close_without_action"))) continue;
            rows.add(d);
        }
        rows.sort(by((JsonObject d) -> string(d, "date")).reversed());
        int size = r.queryNumber("size", 10);
        JsonArray out = new JsonArray();
        for (JsonObject d : page(rows, (r.queryNumber("page", 1) - 1) * size, size)) out.add(deviation(c, d));
        return obj("total_deviation", rows.size(), "deviation", out);
    }

    static JsonObject deviation(State.Company c, JsonObject d) {
        JsonObject cat = c.find("deviation_categories", integer(d, "category"));
        JsonObject trip = c.trip(integer(d, "trip"));
        JsonObject v = trip == null ? null : c.vehicle(integer(trip, "vehicle"));
        JsonObject o = obj("id", integer(d, "id"), "title", has(d, "title") ? string(d, "title") : string(cat, "name"), "category", integer(d, "category"),
                "category_name", string(cat, "name"), "partner_id", integer(d, "partner_id"), "submitted_by_name", userName(c, integer(d, "submitted_by")),
                "submitted_by", integer(d, "submitted_by"), "attached_trip", integer(d, "trip"), "gen_tid", string(trip, "name"),
                "attached_trip_type", has(d, "trip_type") ? string(d, "trip_type") : "regular", "auto_deviation", flag(d, "auto"),
                "vehicle_id", integer(v, "id"), "vehicle_name", string(v, "name"), "responsible", string(d, "responsible"),
                "status", string(d, "status"), "admin_comment", string(d, "admin_comment"), "description", string(d, "description"),
                "note", string(d, "note"), "date_of_event", string(d, "date"), "customer_name", string(trip, "customer"),
                "deviation_cause", string(d, "deviation_cause"), "mitigation_desc", string(d, "mitigation_desc"),
                "mitigation_responsible_person", string(d, "mitigation_responsible_person"), "process_note", string(d, "process_note"));
        if (has(d, "action_days")) {
            o.addProperty("date_of_action", timeText(time(d, "date").plusDays(integer(d, "action_days"))));
            o.addProperty("mitigation_date", timeText(time(d, "date").plusDays(integer(d, "action_days"))));
        }
        return o;
    }

    // ---- bus logs ----
    private static JsonElement saveBusLog(State.Company c, Req r, JsonObject l) {
        JsonObject b = r.json();
        if (c.vehicle(integer(b, "vehicle_id")) == null) {
            c.table("bus_logs").remove(l);
            throw fail(400, "Unknown vehicle " + integer(b, "vehicle_id"));
        }
        for (String k : BUS_TEXT) l.addProperty(k, string(b, k));
        for (String k : BUS_FLAGS) l.addProperty(k, flag(b, k));
        l.addProperty("driver_id", integer(b, "driver_id"));
        l.addProperty("vehicle_id", integer(b, "vehicle_id"));
        l.addProperty("is_approved", false);
        l.addProperty("write_uid", r.userId());
        l.addProperty("write_date", localNow());
        return busLog(l);
    }

    static JsonObject busLog(JsonObject l) {
        JsonObject o = l.deepCopy();
        o.remove("day");
        o.remove("time");
        return o;
    }

    // ---- calendar ----
    /** Start or end of an entry as UTC (whole-day entries are kept in local wall time). */
    private static LocalDateTime utc(JsonObject e, String k) {
        LocalDateTime v = time(e, k);
        return flag(e, "is_whole_day") ? localToUtc(v) : v;
    }

    private static JsonElement calendar(State.Company c, Req r) {
        LocalDateTime from = parse(r.query("start_time")), to = parse(r.query("end_time"));
        int emp = r.queryNumber("employee_id", r.employee());
        String type = r.query("type").isEmpty() ? "all" : r.query("type");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject e : c.table("calendar_entries")) {
            if (integer(e, "employee_id") != emp || !type.equals("all") && !type.equals(string(e, "type"))) continue;
            if (to != null && utc(e, "start_time").isAfter(to) || from != null && utc(e, "end_time").isBefore(from)) continue;
            JsonObject cat = c.find("calendar_categories", integer(e, "category_id"));
            out.add(obj("id", integer(e, "id"), "category_id", String.valueOf(integer(e, "category_id")), "category_name", string(cat, "name"),
                    "type", string(e, "type"), "is_whole_day", flag(e, "is_whole_day"), "employee_id", emp, "employee_name", c.employeeName(emp),
                    "approval_status", string(e, "approval_status"), "entry_by", integer(e, "entry_by"), "is_treated", flag(e, "is_treated"),
                    "is_paid", flag(e, "is_paid"), "comments", string(e, "comments"), "start_time", string(e, "start_time"),
                    "end_time", string(e, "end_time"), "category_color", has(cat, "color_code") ? string(cat, "color_code") : "#9E9E9E"));
        }
        if (type.equals("all") || type.equals("assignment"))
            for (JsonObject t : c.table("trips")) {
                if (integer(t, "driver") != emp || string(t, "status").equals("rejected") || !within(time(t, "withdrawal_time"), from, to)) continue;
                out.add(obj("id", integer(t, "id"), "category_id", "0", "category_name", "Assignment", "type", "assignment",
                        "is_whole_day", false, "employee_id", emp, "employee_name", c.employeeName(emp), "approval_status", "approved",
                        "entry_by", 0, "is_treated", true, "is_paid", false, "comment", string(t, "from") + " - " + string(t, "to"),
                        "start", string(t, "withdrawal_time"), "end", string(t, "deliver_time"), "color", TripApi.color(t), "title", string(t, "name")));
            }
        out.sort(by((JsonObject e) -> has(e, "start") ? string(e, "start") : timeText(utc(e, "start_time"))));
        return arr(out);
    }

    private static JsonElement saveEntry(State.Company c, Req r, JsonObject e, boolean create) {
        JsonObject b = r.json();
        boolean whole = b.has("is_whole_day") ? flag(b, "is_whole_day") : flag(e, "is_whole_day");
        LocalDateTime start = parse(string(b, "start_time")), end = parse(string(b, "end_time"));
        if (start == null || end == null || end.isBefore(start)) throw fail(400, "start_time and end_time must be dates, end not before start");
        JsonObject cat = c.find("calendar_categories", integer(b, "category_id"));
        if (cat == null) throw fail(400, "Unknown category " + integer(b, "category_id"));
        e.addProperty("category_id", integer(cat, "id"));
        e.addProperty("employee_id", has(b, "employee_id") ? integer(b, "employee_id") : r.employee());
        e.addProperty("comments", string(b, "comments"));
        e.addProperty("is_whole_day", whole);
        e.addProperty("start_time", timeText(start));
        e.addProperty("end_time", timeText(end));
        if (create) c.add("calendar_entries", e);
        return obj("id", integer(e, "id"), "start_time", string(b, "start_time"), "end_time", string(b, "end_time"), "employee_id", integer(e, "employee_id"),
                "category_id", integer(e, "category_id"), "comments", string(e, "comments"), "is_whole_day", whole);
    }

    // ---- time sheets ----
    static JsonObject entryOf(State.Company c, int tripId) {
        for (JsonObject e : c.table("timesheets")) if (tripId > 0 && integer(e, "trip_id") == tripId) return e;
        return null;
    }

    static boolean locked(JsonObject e) {
        return flag(e, "is_paid") || flag(e, "approved");
    }

    /** Payable time of a trip entry: actual start to the last actual (or abort) time, else the plan. */
    static void fillFromTrip(JsonObject e, JsonObject trip) {
        String start = has(trip, "actual_withdrawal_time") ? string(trip, "actual_withdrawal_time") : string(trip, "withdrawal_time");
        String end = has(trip, "aborted_at") ? string(trip, "aborted_at") : string(trip, "deliver_time");
        for (String[] p : POINTS) if (has(trip, "actual_" + p[1]) && !has(trip, "aborted_at")) end = string(trip, "actual_" + p[1]);
        e.addProperty("payable_start_time", start);
        e.addProperty("payable_end_time", end.compareTo(start) < 0 ? start : end);
    }

    /** The automatic entry a closed trip gets (reg "Auto"), unless the trip already has one. */
    static void autoEntry(State.Company c, JsonObject trip) {
        if (entryOf(c, integer(trip, "id")) != null) return;
        JsonObject e = obj("driver", integer(trip, "driver"), "trip_id", integer(trip, "id"), "reg", "Auto",
                "cat", string(trip, "type").equals("FIXED") ? "FixedTime" : "TripTime", "description", string(trip, "name"), "create_uid", 0);
        fillFromTrip(e, trip);
        e.addProperty("initial_payable_start_time", string(e, "payable_start_time"));
        e.addProperty("initial_payable_end_time", string(e, "payable_end_time"));
        c.add("timesheets", e);
    }

    static long minutes(JsonObject e) {
        return Duration.between(time(e, "payable_start_time"), time(e, "payable_end_time")).toMinutes();
    }

    /** Largest delay of an actual trip time against its plan, unless the driver has commented on the delays. */
    static String deviationColor(State.Company c, JsonObject e) {
        JsonObject trip = c.trip(integer(e, "trip_id"));
        if (trip == null || flag(e, "deviation_comment")) return "green";
        long late = 0;
        for (String[] p : POINTS) {
            LocalDateTime plan = time(trip, p[1]), real = time(trip, "actual_" + p[1]);
            if (plan != null && real != null && !has(object(e, "points"), p[0])) late = Math.max(late, Duration.between(plan, real).toMinutes());
        }
        return late > 15 ? "red" : late >= 5 ? "yellow" : "green";
    }

    private static JsonElement month(State.Company c, Req r) {
        JsonObject u = r.user;
        if (!r.header("password").isEmpty() && !r.header("password").equals(string(u, "password"))) throw fail(403, "Wrong password");
        LocalDateTime from = parse(r.header("fromdate")), to = parse(r.header("todate"));
        int driver = r.header("driver").isEmpty() ? r.employee() : Integer.parseInt(r.header("driver"));
        Map<LocalDate, List<JsonObject>> days = new TreeMap<>();
        for (JsonObject e : c.table("timesheets"))
            if (integer(e, "driver") == driver && within(time(e, "payable_start_time"), from, to))
                days.computeIfAbsent(utcToLocal(time(e, "payable_start_time")).toLocalDate(), k -> new ArrayList<>()).add(e);
        JsonArray out = new JsonArray();
        for (Map.Entry<LocalDate, List<JsonObject>> day : days.entrySet()) {
            day.getValue().sort(by(e -> string(e, "payable_start_time")));
            JsonArray entries = new JsonArray();
            long total = 0, hr = 0;
            for (JsonObject e : day.getValue()) {
                JsonObject trip = c.trip(integer(e, "trip_id"));
                long m = minutes(e);
                total += m;
                if (string(e, "cat").toLowerCase().startsWith("h")) hr += m;
                entries.add(obj("id", integer(e, "id"), "driver_id", integer(e, "driver"), "reg", string(e, "reg"), "cat", string(e, "cat"),
                        "description", string(e, "description"), "is_log", array(e, "log").size() > 0, "action", 0, "payable_time", hm(m),
                        "trip_id", integer(e, "trip_id"), "deviation_color", deviationColor(c, e), "is_paid", flag(e, "is_paid"),
                        "approved", flag(e, "approved"), "create_uid", integer(e, "create_uid"), "address_from", string(trip, "from"),
                        "address_to", string(trip, "to"), "payable_start_time", string(e, "payable_start_time"),
                        "payable_end_time", string(e, "payable_end_time")));
            }
            JsonArray cats = new JsonArray();
            long work = total - hr;
            boolean weekend = day.getKey().getDayOfWeek() == DayOfWeek.SATURDAY || day.getKey().getDayOfWeek() == DayOfWeek.SUNDAY;
            if (weekend && work > 0) cats.add(obj("name", "Weekend", "value", hm(work)));
            if (!weekend && work > 0) cats.add(obj("name", "Ordinary", "value", hm(Math.min(work, 480))));
            if (!weekend && work > 480) cats.add(obj("name", "Overtime", "value", hm(work - 480)));
            if (hr > 0) cats.add(obj("name", "HR", "value", hm(hr)));
            out.add(obj("date", day.getKey().toString(), "total_time", hm(total), "entries", entries, "categories", cats));
        }
        return out;
    }

    private static JsonObject sheet(State.Company c, Req r, JsonObject e) {
        JsonObject trip = c.trip(integer(e, "trip_id"));
        JsonObject o = obj("id", integer(e, "id"), "trip_id", integer(e, "trip_id"), "comments", string(e, "comments"), "driver_id", integer(e, "driver"),
                "can_edit", !locked(e) && integer(e, "driver") == r.employee(), "description", string(e, "description"), "gen_tid", string(trip, "name"),
                "payable_start_time", string(e, "payable_start_time"), "payable_end_time", string(e, "payable_end_time"));
        JsonObject dev = obj("deviation_comment", flag(e, "deviation_comment"));
        for (String[] p : POINTS) {
            if (trip != null && has(trip, p[1])) o.addProperty(p[1], string(trip, p[1]));
            if (trip != null && has(trip, "actual_" + p[1])) {
                o.addProperty("actual_" + p[1], string(trip, "actual_" + p[1]));
                o.addProperty("gps_" + p[1], string(trip, "actual_" + p[1]));
            }
            dev.add(p[0], el(object(object(e, "points"), p[0])));
        }
        o.add("deviation", dev);
        return o;
    }

    private static JsonElement create(State.Company c, Req r) {
        JsonObject b = r.json();
        LocalDateTime from = parse(string(b, "from_time")), to = parse(string(b, "to_time"));
        if (from == null || to == null || !to.isAfter(from)) throw fail(400, "from_time and to_time must be dates, end after start");
        if (string(b, "category").isEmpty()) throw fail(400, "category is required");
        int tripId = integer(b, "trip_id");
        JsonObject trip = tripId > 0 ? c.trip(tripId) : null;
        if (tripId > 0 && trip == null) throw fail(400, "Unknown trip " + tripId);
        if (entryOf(c, tripId) != null) throw fail(400, "Time is already registered for trip " + string(trip, "name"));
        JsonObject e = c.add("timesheets", obj("driver", has(b, "driver") ? integer(b, "driver") : r.employee(), "trip_id", tripId,
                "reg", "Manual", "cat", string(b, "category"), "description", trip != null && string(b, "description").isEmpty() ? string(trip, "name") : string(b, "description"),
                "comments", string(b, "comments").trim(), "create_uid", r.userId(), "payable_start_time", timeText(from), "payable_end_time", timeText(to),
                "initial_payable_start_time", timeText(from), "initial_payable_end_time", timeText(to)));
        JsonObject o = obj("id", integer(e, "id"), "payable_start_time", timeText(from), "payable_end_time", timeText(to));
        if (trip != null)
            for (String[] p : POINTS) {
                if (has(trip, p[1])) o.addProperty(p[1], string(trip, p[1]));
                if (has(trip, "actual_" + p[1])) o.addProperty("actual_" + p[1], string(trip, "actual_" + p[1]));
            }
        return o;
    }

    private static JsonElement update(State.Company c, Req r, JsonObject e) {
        JsonObject b = r.json();
        if (locked(e)) throw fail(400, "Entry " + integer(e, "id") + " is locked");
        JsonObject log = obj("id", array(e, "log").size() + 1, "create_date", timeText(nowUtc()), "initial_payable_start_time", string(e, "payable_start_time"),
                "initial_payable_end_time", string(e, "payable_end_time"), "submitted_by_id", r.userId());
        if (has(b, "from_time")) {
            LocalDateTime from = parse(string(b, "from_time")), to = parse(string(b, "to_time"));
            if (from == null || to == null || !to.isAfter(from)) throw fail(400, "from_time and to_time must be dates, end after start");
            e.addProperty("payable_start_time", timeText(from));
            e.addProperty("payable_end_time", timeText(to));
            if (has(b, "description")) e.addProperty("description", string(b, "description"));
        }
        e.addProperty("comments", string(b, "comments"));
        log.addProperty("payable_start_time", string(e, "payable_start_time"));
        log.addProperty("payable_end_time", string(e, "payable_end_time"));
        log.addProperty("comments", string(b, "comments"));
        array(e, "log").add(log);
        return obj("data", sheet(c, r, e));
    }

    private static JsonElement comment(State.Company c, Req r) {
        JsonObject b = r.json();
        JsonObject e = entryOf(c, integer(b, "trip_id"));
        if (e == null) throw fail(404, "No time sheet entry for trip " + integer(b, "trip_id"));
        if (string(b, "comments").trim().isEmpty()) throw fail(400, "Comment is required");
        if (!has(e, "points")) e.add("points", new JsonObject());
        JsonObject points = object(e, "points");
        for (JsonElement p : array(b, "deviation_points")) {
            points.add(p.getAsString(), obj("id", points.size() + 1, "is_traffic", flag(b, "is_traffic"), "is_customer_fault",
                    flag(b, "is_customer_fault"), "is_bad_planning", flag(b, "is_bad_planning"), "is_other", flag(b, "is_other"),
                    "comments", string(b, "comments")));
        }
        e.addProperty("deviation_comment", flag(b, "deviation_comment") || points.size() == POINTS.length);
        return obj("result", "success");
    }
}

// Stand-in for the app's backend server (not the real one): deviations, bus logs, calendar entries and time sheets.
package stubserver;

import static stubserver.J.*;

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
        if (r.is("GET", "deviation/category")) return arr(c.t("deviation_categories"));
        if (r.is("GET", "deviation/trip/*")) {
            JsonArray out = new JsonArray();
            for (JsonObject t : c.t("trips"))
                if (i(t, "driver") == r.pi(2) && s(t, "type").equalsIgnoreCase(r.q("type")) && !s(t, "status").equals("rejected"))
                    out.add(obj("trip_id", i(t, "id"), "id", i(t, "id"), "name", s(t, "name"), "trip_type", s(t, "type"),
                            "customer_name", s(t, "customer"), "loc_from", s(t, "from"), "loc_to", s(t, "to")));
            return out;
        }
        if (r.is("POST", "deviation/post")) return addDeviation(c, r);
        if (r.is("GET", "deviation/post")) return deviations(c, r);
        // bus logs
        if (r.is("GET", "bus-log/list/*")) {
            List<JsonObject> logs = new ArrayList<>();
            for (JsonObject l : c.t("bus_logs")) if (i(l, "vehicle_id") == r.pi(2)) logs.add(l);
            logs.sort((x, y) -> i(y, "id") - i(x, "id"));
            JsonArray out = new JsonArray();
            for (JsonObject l : logs) out.add(busLog(l));
            return obj("total", out.size(), "result", out);
        }
        if (r.is("POST", "bus-log")) return saveBusLog(c, r, c.add("bus_logs", obj("create_uid", r.userId(), "create_date", localNow())));
        if (r.is("PUT", "bus-log/*")) {
            JsonObject l = c.get("bus_logs", r.pi(1));
            if (b(l, "is_send") || b(l, "is_approved")) throw fail(400, "Bus log " + i(l, "id") + " is already sent");
            return saveBusLog(c, r, l);
        }
        if (r.is("GET", "bus-log/*")) return busLog(c.get("bus_logs", r.pi(1)));
        // calendar
        if (r.is("GET", "payroll/hr/get_calendar_entry_categories")) {
            JsonArray out = new JsonArray();
            for (JsonObject k : c.t("calendar_categories")) if (r.q("type").isEmpty() || s(k, "type").equals(r.q("type"))) out.add(k);
            return out;
        }
        if (r.is("GET", "payroll/hr/get_calendar_entries")) return calendar(c, r);
        if (r.is("POST", "payroll/hr/availability")) {
            JsonObject e = obj("type", r.q("entry_type").isEmpty() ? "absence" : r.q("entry_type"), "approval_status", "pending",
                    "entry_by", r.userId(), "is_treated", false, "is_paid", false);
            return saveEntry(c, r, e, true);
        }
        if (r.is("PUT", "payroll/hr/availability/*")) {
            JsonObject e = c.get("calendar_entries", r.pi(3));
            if (b(e, "is_treated")) throw fail(400, "Entry " + i(e, "id") + " is already treated");
            return saveEntry(c, r, e, false);
        }
        // time sheets
        if (r.is("GET", "payroll/view")) return month(c, r);
        if (r.is("GET", "payroll/timesheet/get_add_time_trips/*/*")) {
            String type = r.p(4).startsWith("Fixed") ? "FIXED" : "NORMAL";
            JsonArray out = new JsonArray();
            for (JsonObject t : c.t("trips"))
                if (i(t, "driver") == r.pi(3) && s(t, "type").equals(type) && s(t, "status").equals("closed") && entryOf(c, i(t, "id")) == null)
                    out.add(obj("id", i(t, "id"), "gen_tid", s(t, "name"), "partner_name", s(t, "customer"), "from", s(t, "from"), "to", s(t, "to")));
            return obj("trip_list", out);
        }
        if (r.is("POST", "payroll/timesheet/deviation")) return comment(c, r);
        if (r.is("POST", "payroll/timesheet")) return create(c, r);
        if (r.is("GET", "payroll/timesheet/log/*")) {
            JsonArray out = new JsonArray();
            for (JsonObject l : list(a(c.get("timesheets", r.pi(3)), "log"))) {
                JsonObject x = l.deepCopy();
                x.remove("shift");
                x.addProperty("submitted_by_name", userName(c, i(l, "submitted_by_id")));
                out.add(x);
            }
            return out;
        }
        if (r.is("GET", "payroll/timesheet/*")) return obj("data", sheet(c, r, c.get("timesheets", r.pi(2))));
        if (r.is("PUT", "payroll/timesheet/*")) return update(c, r, c.get("timesheets", r.pi(2)));
        if (r.is("DELETE", "payroll/timesheet/*")) {
            JsonObject e = c.get("timesheets", r.pi(2));
            boolean ok = s(e, "reg").toLowerCase().startsWith("m") && i(e, "create_uid") == r.userId() && !locked(e);
            if (ok) c.t("timesheets").remove(e);
            return obj("data", obj("status", ok ? "success" : "Entry " + i(e, "id") + " cannot be deleted"));
        }
        return null;
    }

    static String localNow() {
        return space(utcToLocal(nowUtc()));
    }

    static String userName(State.Company c, int userId) {
        for (JsonObject u : c.t("users")) if (i(u, "user_id") == userId) return c.employeeName(i(u, "employee_id"));
        return userId == 0 ? "System" : "";
    }

    // ---- deviations ----
    private static JsonElement addDeviation(State.Company c, Req r) {
        JsonObject b = r.json();
        JsonObject cat = c.find("deviation_categories", i(b, "category_id"));
        if (cat == null) throw fail(400, "Unknown deviation category");
        if (s(b, "description").trim().isEmpty()) throw fail(400, "Description is required");
        LocalDateTime when = parse(s(b, "date_of_event"));
        if (when == null) throw fail(400, "date_of_event must be yyyy-MM-dd HH:mm:ss");
        int trip = i(b, "attached_trip_id");
        if (trip > 0 && c.trip(trip) == null) throw fail(400, "Unknown trip " + trip);
        JsonObject d = c.add("deviations", obj("category", i(cat, "id"), "trip", trip, "trip_type", s(b, "attached_trip_type"),
                "date", t(when), "description", s(b, "description"), "status", "awaiting", "submitted_by", r.userId(),
                "type", s(b, "deviation_type"), "partner_id", i(r.user, "partner_id")));
        return deviation(c, d);
    }

    private static JsonElement deviations(State.Company c, Req r) {
        String tab = r.q("tab");
        LocalDateTime monthAgo = nowUtc().minusDays(30);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject d : c.t("deviations")) {
            JsonObject trip = c.trip(i(d, "trip"));
            if (i(d, "submitted_by") != r.userId() && (trip == null || i(trip, "driver") != r.employee())) continue;
            String status = s(d, "status");
            if (tab.equals("latest") && ts(d, "date").isBefore(monthAgo)) continue;
            if (tab.equals("active") && (status.equals("treated") || status.equals("close_without_action"))) continue;
            rows.add(d);
        }
        rows.sort(by((JsonObject d) -> s(d, "date")).reversed());
        int size = r.qi("size", 10);
        JsonArray out = new JsonArray();
        for (JsonObject d : page(rows, (r.qi("page", 1) - 1) * size, size)) out.add(deviation(c, d));
        return obj("total_deviation", rows.size(), "deviation", out);
    }

    static JsonObject deviation(State.Company c, JsonObject d) {
        JsonObject cat = c.find("deviation_categories", i(d, "category"));
        JsonObject trip = c.trip(i(d, "trip"));
        JsonObject v = trip == null ? null : c.vehicle(i(trip, "vehicle"));
        JsonObject o = obj("id", i(d, "id"), "title", has(d, "title") ? s(d, "title") : s(cat, "name"), "category", i(d, "category"),
                "category_name", s(cat, "name"), "partner_id", i(d, "partner_id"), "submitted_by_name", userName(c, i(d, "submitted_by")),
                "submitted_by", i(d, "submitted_by"), "attached_trip", i(d, "trip"), "gen_tid", s(trip, "name"),
                "attached_trip_type", has(d, "trip_type") ? s(d, "trip_type") : "regular", "auto_deviation", b(d, "auto"),
                "vehicle_id", i(v, "id"), "vehicle_name", s(v, "name"), "responsible", s(d, "responsible"),
                "status", s(d, "status"), "admin_comment", s(d, "admin_comment"), "description", s(d, "description"),
                "note", s(d, "note"), "date_of_event", s(d, "date"), "customer_name", s(trip, "customer"),
                "deviation_cause", s(d, "deviation_cause"), "mitigation_desc", s(d, "mitigation_desc"),
                "mitigation_responsible_person", s(d, "mitigation_responsible_person"), "process_note", s(d, "process_note"));
        if (has(d, "action_days")) {
            o.addProperty("date_of_action", t(ts(d, "date").plusDays(i(d, "action_days"))));
            o.addProperty("mitigation_date", t(ts(d, "date").plusDays(i(d, "action_days"))));
        }
        return o;
    }

    // ---- bus logs ----
    private static JsonElement saveBusLog(State.Company c, Req r, JsonObject l) {
        JsonObject b = r.json();
        if (c.vehicle(i(b, "vehicle_id")) == null) {
            c.t("bus_logs").remove(l);
            throw fail(400, "Unknown vehicle " + i(b, "vehicle_id"));
        }
        for (String k : BUS_TEXT) l.addProperty(k, s(b, k));
        for (String k : BUS_FLAGS) l.addProperty(k, b(b, k));
        l.addProperty("driver_id", i(b, "driver_id"));
        l.addProperty("vehicle_id", i(b, "vehicle_id"));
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
        LocalDateTime v = ts(e, k);
        return b(e, "is_whole_day") ? localToUtc(v) : v;
    }

    private static JsonElement calendar(State.Company c, Req r) {
        LocalDateTime from = parse(r.q("start_time")), to = parse(r.q("end_time"));
        int emp = r.qi("employee_id", r.employee());
        String type = r.q("type").isEmpty() ? "all" : r.q("type");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject e : c.t("calendar_entries")) {
            if (i(e, "employee_id") != emp || !type.equals("all") && !type.equals(s(e, "type"))) continue;
            if (to != null && utc(e, "start_time").isAfter(to) || from != null && utc(e, "end_time").isBefore(from)) continue;
            JsonObject cat = c.find("calendar_categories", i(e, "category_id"));
            out.add(obj("id", i(e, "id"), "category_id", String.valueOf(i(e, "category_id")), "category_name", s(cat, "name"),
                    "type", s(e, "type"), "is_whole_day", b(e, "is_whole_day"), "employee_id", emp, "employee_name", c.employeeName(emp),
                    "approval_status", s(e, "approval_status"), "entry_by", i(e, "entry_by"), "is_treated", b(e, "is_treated"),
                    "is_paid", b(e, "is_paid"), "comments", s(e, "comments"), "start_time", s(e, "start_time"),
                    "end_time", s(e, "end_time"), "category_color", has(cat, "color_code") ? s(cat, "color_code") : "#9E9E9E"));
        }
        if (type.equals("all") || type.equals("assignment"))
            for (JsonObject t : c.t("trips")) {
                if (i(t, "driver") != emp || s(t, "status").equals("rejected") || !within(ts(t, "withdrawal_time"), from, to)) continue;
                out.add(obj("id", i(t, "id"), "category_id", "0", "category_name", "Assignment", "type", "assignment",
                        "is_whole_day", false, "employee_id", emp, "employee_name", c.employeeName(emp), "approval_status", "approved",
                        "entry_by", 0, "is_treated", true, "is_paid", false, "comment", s(t, "from") + " - " + s(t, "to"),
                        "start", s(t, "withdrawal_time"), "end", s(t, "deliver_time"), "color", TripApi.color(t), "title", s(t, "name")));
            }
        out.sort(by((JsonObject e) -> has(e, "start") ? s(e, "start") : t(utc(e, "start_time"))));
        return arr(out);
    }

    private static JsonElement saveEntry(State.Company c, Req r, JsonObject e, boolean create) {
        JsonObject b = r.json();
        boolean whole = b.has("is_whole_day") ? b(b, "is_whole_day") : b(e, "is_whole_day");
        LocalDateTime start = parse(s(b, "start_time")), end = parse(s(b, "end_time"));
        if (start == null || end == null || end.isBefore(start)) throw fail(400, "start_time and end_time must be dates, end not before start");
        JsonObject cat = c.find("calendar_categories", i(b, "category_id"));
        if (cat == null) throw fail(400, "Unknown category " + i(b, "category_id"));
        e.addProperty("category_id", i(cat, "id"));
        e.addProperty("employee_id", has(b, "employee_id") ? i(b, "employee_id") : r.employee());
        e.addProperty("comments", s(b, "comments"));
        e.addProperty("is_whole_day", whole);
        e.addProperty("start_time", t(start));
        e.addProperty("end_time", t(end));
        if (create) c.add("calendar_entries", e);
        return obj("id", i(e, "id"), "start_time", s(b, "start_time"), "end_time", s(b, "end_time"), "employee_id", i(e, "employee_id"),
                "category_id", i(e, "category_id"), "comments", s(e, "comments"), "is_whole_day", whole);
    }

    // ---- time sheets ----
    static JsonObject entryOf(State.Company c, int tripId) {
        for (JsonObject e : c.t("timesheets")) if (tripId > 0 && i(e, "trip_id") == tripId) return e;
        return null;
    }

    static boolean locked(JsonObject e) {
        return b(e, "is_paid") || b(e, "approved");
    }

    /** Payable time of a trip entry: actual start to the last actual (or abort) time, else the plan. */
    static void fillFromTrip(JsonObject e, JsonObject trip) {
        String start = has(trip, "actual_withdrawal_time") ? s(trip, "actual_withdrawal_time") : s(trip, "withdrawal_time");
        String end = has(trip, "aborted_at") ? s(trip, "aborted_at") : s(trip, "deliver_time");
        for (String[] p : POINTS) if (has(trip, "actual_" + p[1]) && !has(trip, "aborted_at")) end = s(trip, "actual_" + p[1]);
        e.addProperty("payable_start_time", start);
        e.addProperty("payable_end_time", end.compareTo(start) < 0 ? start : end);
    }

    /** The automatic entry a closed trip gets (reg "Auto"), unless the trip already has one. */
    static void autoEntry(State.Company c, JsonObject trip) {
        if (entryOf(c, i(trip, "id")) != null) return;
        JsonObject e = obj("driver", i(trip, "driver"), "trip_id", i(trip, "id"), "reg", "Auto",
                "cat", s(trip, "type").equals("FIXED") ? "FixedTime" : "TripTime", "description", s(trip, "name"), "create_uid", 0);
        fillFromTrip(e, trip);
        e.addProperty("initial_payable_start_time", s(e, "payable_start_time"));
        e.addProperty("initial_payable_end_time", s(e, "payable_end_time"));
        c.add("timesheets", e);
    }

    static long minutes(JsonObject e) {
        return Duration.between(ts(e, "payable_start_time"), ts(e, "payable_end_time")).toMinutes();
    }

    /** Largest delay of an actual trip time against its plan, unless the driver has commented on the delays. */
    static String deviationColor(State.Company c, JsonObject e) {
        JsonObject trip = c.trip(i(e, "trip_id"));
        if (trip == null || b(e, "deviation_comment")) return "green";
        long late = 0;
        for (String[] p : POINTS) {
            LocalDateTime plan = ts(trip, p[1]), real = ts(trip, "actual_" + p[1]);
            if (plan != null && real != null && !has(o(e, "points"), p[0])) late = Math.max(late, Duration.between(plan, real).toMinutes());
        }
        return late > 15 ? "red" : late >= 5 ? "yellow" : "green";
    }

    private static JsonElement month(State.Company c, Req r) {
        JsonObject u = r.user;
        if (!r.h("password").isEmpty() && !r.h("password").equals(s(u, "password"))) throw fail(403, "Wrong password");
        LocalDateTime from = parse(r.h("fromdate")), to = parse(r.h("todate"));
        int driver = r.h("driver").isEmpty() ? r.employee() : Integer.parseInt(r.h("driver"));
        Map<LocalDate, List<JsonObject>> days = new TreeMap<>();
        for (JsonObject e : c.t("timesheets"))
            if (i(e, "driver") == driver && within(ts(e, "payable_start_time"), from, to))
                days.computeIfAbsent(utcToLocal(ts(e, "payable_start_time")).toLocalDate(), k -> new ArrayList<>()).add(e);
        JsonArray out = new JsonArray();
        for (Map.Entry<LocalDate, List<JsonObject>> day : days.entrySet()) {
            day.getValue().sort(by(e -> s(e, "payable_start_time")));
            JsonArray entries = new JsonArray();
            long total = 0, hr = 0;
            for (JsonObject e : day.getValue()) {
                JsonObject trip = c.trip(i(e, "trip_id"));
                long m = minutes(e);
                total += m;
                if (s(e, "cat").toLowerCase().startsWith("h")) hr += m;
                entries.add(obj("id", i(e, "id"), "driver_id", i(e, "driver"), "reg", s(e, "reg"), "cat", s(e, "cat"),
                        "description", s(e, "description"), "is_log", a(e, "log").size() > 0, "action", 0, "payable_time", hm(m),
                        "trip_id", i(e, "trip_id"), "deviation_color", deviationColor(c, e), "is_paid", b(e, "is_paid"),
                        "approved", b(e, "approved"), "create_uid", i(e, "create_uid"), "address_from", s(trip, "from"),
                        "address_to", s(trip, "to"), "payable_start_time", s(e, "payable_start_time"),
                        "payable_end_time", s(e, "payable_end_time")));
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
        JsonObject trip = c.trip(i(e, "trip_id"));
        JsonObject o = obj("id", i(e, "id"), "trip_id", i(e, "trip_id"), "comments", s(e, "comments"), "driver_id", i(e, "driver"),
                "can_edit", !locked(e) && i(e, "driver") == r.employee(), "description", s(e, "description"), "gen_tid", s(trip, "name"),
                "payable_start_time", s(e, "payable_start_time"), "payable_end_time", s(e, "payable_end_time"));
        JsonObject dev = obj("deviation_comment", b(e, "deviation_comment"));
        for (String[] p : POINTS) {
            if (trip != null && has(trip, p[1])) o.addProperty(p[1], s(trip, p[1]));
            if (trip != null && has(trip, "actual_" + p[1])) {
                o.addProperty("actual_" + p[1], s(trip, "actual_" + p[1]));
                o.addProperty("gps_" + p[1], s(trip, "actual_" + p[1]));
            }
            dev.add(p[0], el(o(o(e, "points"), p[0])));
        }
        o.add("deviation", dev);
        return o;
    }

    private static JsonElement create(State.Company c, Req r) {
        JsonObject b = r.json();
        LocalDateTime from = parse(s(b, "from_time")), to = parse(s(b, "to_time"));
        if (from == null || to == null || !to.isAfter(from)) throw fail(400, "from_time and to_time must be dates, end after start");
        if (s(b, "category").isEmpty()) throw fail(400, "category is required");
        int tripId = i(b, "trip_id");
        JsonObject trip = tripId > 0 ? c.trip(tripId) : null;
        if (tripId > 0 && trip == null) throw fail(400, "Unknown trip " + tripId);
        if (entryOf(c, tripId) != null) throw fail(400, "Time is already registered for trip " + s(trip, "name"));
        JsonObject e = c.add("timesheets", obj("driver", has(b, "driver") ? i(b, "driver") : r.employee(), "trip_id", tripId,
                "reg", "Manual", "cat", s(b, "category"), "description", trip != null && s(b, "description").isEmpty() ? s(trip, "name") : s(b, "description"),
                "comments", s(b, "comments").trim(), "create_uid", r.userId(), "payable_start_time", t(from), "payable_end_time", t(to),
                "initial_payable_start_time", t(from), "initial_payable_end_time", t(to)));
        JsonObject o = obj("id", i(e, "id"), "payable_start_time", t(from), "payable_end_time", t(to));
        if (trip != null)
            for (String[] p : POINTS) {
                if (has(trip, p[1])) o.addProperty(p[1], s(trip, p[1]));
                if (has(trip, "actual_" + p[1])) o.addProperty("actual_" + p[1], s(trip, "actual_" + p[1]));
            }
        return o;
    }

    private static JsonElement update(State.Company c, Req r, JsonObject e) {
        JsonObject b = r.json();
        if (locked(e)) throw fail(400, "Entry " + i(e, "id") + " is locked");
        JsonObject log = obj("id", a(e, "log").size() + 1, "create_date", t(nowUtc()), "initial_payable_start_time", s(e, "payable_start_time"),
                "initial_payable_end_time", s(e, "payable_end_time"), "submitted_by_id", r.userId());
        if (has(b, "from_time")) {
            LocalDateTime from = parse(s(b, "from_time")), to = parse(s(b, "to_time"));
            if (from == null || to == null || !to.isAfter(from)) throw fail(400, "from_time and to_time must be dates, end after start");
            e.addProperty("payable_start_time", t(from));
            e.addProperty("payable_end_time", t(to));
            if (has(b, "description")) e.addProperty("description", s(b, "description"));
        }
        e.addProperty("comments", s(b, "comments"));
        log.addProperty("payable_start_time", s(e, "payable_start_time"));
        log.addProperty("payable_end_time", s(e, "payable_end_time"));
        log.addProperty("comments", s(b, "comments"));
        a(e, "log").add(log);
        return obj("data", sheet(c, r, e));
    }

    private static JsonElement comment(State.Company c, Req r) {
        JsonObject b = r.json();
        JsonObject e = entryOf(c, i(b, "trip_id"));
        if (e == null) throw fail(404, "No time sheet entry for trip " + i(b, "trip_id"));
        if (s(b, "comments").trim().isEmpty()) throw fail(400, "Comment is required");
        if (!has(e, "points")) e.add("points", new JsonObject());
        JsonObject points = o(e, "points");
        for (JsonElement p : a(b, "deviation_points")) {
            points.add(p.getAsString(), obj("id", points.size() + 1, "is_traffic", b(b, "is_traffic"), "is_customer_fault",
                    b(b, "is_customer_fault"), "is_bad_planning", b(b, "is_bad_planning"), "is_other", b(b, "is_other"),
                    "comments", s(b, "comments")));
        }
        e.addProperty("deviation_comment", b(b, "deviation_comment") || points.size() == POINTS.length);
        return obj("result", "success");
    }
}

// Stand-in for the app's backend server (not the real one): in-memory state loaded from the seed file.
package stubserver;

import static stubserver.Json.*;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class State {
    final String apiKey;
    final List<JsonObject> airports;
    final List<JsonObject> flights;
    final JsonObject airlines;
    final List<Company> companies = new ArrayList<>();
    final Map<String, Session> sessions = new HashMap<>();

    static final class Session {
        Company company;
        JsonObject user;
    }

    /** One tenant: its "tables" are the seed's arrays, rows kept as JSON objects. */
    static final class Company {
        final JsonObject info;
        final Map<String, List<JsonObject>> tables = new HashMap<>();

        Company(JsonObject info) {
            this.info = info;
        }

        String dbName() {
            return string(info, "db_name");
        }

        List<JsonObject> table(String name) {
            return tables.computeIfAbsent(name, k -> new ArrayList<>());
        }

        JsonObject find(String table, int id) {
            for (JsonObject o : table(table)) if (integer(o, "id") == id) return o;
            return null;
        }

        JsonObject get(String table, int id) {
            JsonObject o = find(table, id);
            if (o == null) throw fail(404, "Not found: " + table + " " + id);
            return o;
        }

        int nextId(String table) {
            int max = 0;
            for (JsonObject o : table(table)) max = Math.max(max, integer(o, "id"));
            return max + 1;
        }

        JsonObject add(String table, JsonObject row) {
            if (!has(row, "id")) row.addProperty("id", nextId(table));
            table(table).add(row);
            return row;
        }

        String employeeName(int id) {
            JsonObject e = find("employees", id);
            return e == null ? "" : string(e, "name");
        }

        JsonObject vehicle(int id) {
            return find("vehicles", id);
        }

        JsonObject trip(int id) {
            return find("trips", id);
        }
    }

    State(Path seedFile) {
        JsonObject seed;
        try {
            seed = JsonParser.parseString(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        apiKey = string(seed, "api_key");
        airports = list(array(seed, "airports"));
        flights = list(array(seed, "flights"));
        airlines = has(seed, "airlines") ? seed.getAsJsonObject("airlines") : new JsonObject();
        for (JsonObject info : list(array(seed, "companies"))) {
            Company c = new Company(info);
            for (Map.Entry<String, JsonElement> e : info.entrySet())
                if (e.getValue().isJsonArray()) c.tables.put(e.getKey(), list(e.getValue().getAsJsonArray()));
            prepare(c);
            companies.add(c);
        }
    }

    Company company(String dbName) {
        for (Company c : companies) if (c.dbName().equals(dbName)) return c;
        return null;
    }

    /** Turns the seed's day offsets into dates relative to today. */
    private static void prepare(Company c) {
        for (JsonObject t : c.table("trips")) TripApi.prepare(t);
        for (JsonObject e : c.table("employees"))
            if (has(e, "hired")) e.addProperty("hiring_date", today().plusDays(integer(e, "hired")).toString());
        for (JsonObject ts : c.table("timesheets")) {
            JsonObject trip = c.trip(integer(ts, "trip_id"));
            if (trip != null && !has(ts, "from")) {
                OfficeApi.fillFromTrip(ts, trip);
            } else {
                ts.addProperty("payable_start_time", timeText(seedTime(obj("day", integer(ts, "day"), "time", string(ts, "from")))));
                ts.addProperty("payable_end_time", timeText(seedTime(obj("day", integer(ts, "day"), "time", string(ts, "to")))));
            }
            ts.addProperty("initial_payable_start_time", string(ts, "payable_start_time"));
            ts.addProperty("initial_payable_end_time", string(ts, "payable_end_time"));
            for (JsonObject log : list(array(ts, "log"))) {
                LocalDateTime start = time(ts, "payable_start_time");
                log.addProperty("create_date", timeText(start.plusDays(1)));
                log.addProperty("initial_payable_start_time", timeText(start.minusMinutes(integer(log, "shift"))));
                log.addProperty("initial_payable_end_time", timeText(time(ts, "payable_end_time").minusMinutes(integer(log, "shift"))));
                log.addProperty("payable_start_time", string(ts, "payable_start_time"));
                log.addProperty("payable_end_time", string(ts, "payable_end_time"));
            }
        }
        for (JsonObject e : c.table("calendar_entries")) {
            if (flag(e, "is_whole_day")) {
                e.addProperty("start_time", timeText(seedDay(integer(e, "day")).atStartOfDay()));
                e.addProperty("end_time", timeText(seedDay(integer(e, "day") + Math.max(1, integer(e, "days")) - 1).atTime(23, 59, 59)));
            } else {
                e.addProperty("start_time", timeText(seedTime(obj("day", integer(e, "day"), "time", string(e, "from")))));
                e.addProperty("end_time", timeText(seedTime(obj("day", integer(e, "day"), "time", string(e, "to")))));
            }
        }
        for (String table : new String[]{"news", "deviations", "feedback"})
            for (JsonObject o : c.table(table)) o.addProperty("date", timeText(seedTime(o)));
        for (JsonObject o : c.table("bus_logs")) {
            String d = space(utcToLocal(seedTime(o)));
            o.addProperty("create_date", d);
            o.addProperty("write_date", d);
        }
    }
}

// Stand-in for the app's backend server (not the real one): JSON and date helpers shared by the handlers.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;

final class Json {
    private Json() {
    }

    static final ZoneId ZONE = ZoneId.systemDefault();
    static final DateTimeFormatter T = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final DateTimeFormatter SPACE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** An answer other than 200: status code and message, sent as the error JSON the app reads. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static Fail fail(int code, String message) {
        return new Fail(code, message);
    }

    // ---- JSON access ----
    static boolean has(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull();
    }

    static String string(JsonObject o, String k) {
        return has(o, k) ? o.get(k).getAsString() : "";
    }

    static int integer(JsonObject o, String k) {
        try {
            return has(o, k) ? o.get(k).getAsInt() : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static double number(JsonObject o, String k) {
        return has(o, k) ? o.get(k).getAsDouble() : 0;
    }

    static boolean flag(JsonObject o, String k) {
        return has(o, k) && o.get(k).getAsBoolean();
    }

    static JsonArray array(JsonObject o, String k) {
        if (!has(o, k)) o.add(k, new JsonArray());
        return o.getAsJsonArray(k);
    }

    static JsonObject object(JsonObject o, String k) {
        return has(o, k) ? o.getAsJsonObject(k) : null;
    }

    /** Builds an object from key/value pairs; a null value is left out. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int n = 0; n + 1 < kv.length; n += 2) put(o, (String) kv[n], kv[n + 1]);
        return o;
    }

    static void put(JsonObject o, String k, Object v) {
        if (v != null) o.add(k, el(v));
    }

    static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        return new JsonPrimitive(v.toString());
    }

    static JsonArray arr(Iterable<?> items) {
        JsonArray a = new JsonArray();
        for (Object v : items) a.add(el(v));
        return a;
    }

    static List<JsonObject> list(JsonArray a) {
        List<JsonObject> l = new ArrayList<>();
        if (a != null) for (JsonElement e : a) l.add(e.getAsJsonObject());
        return l;
    }

    static boolean contains(JsonArray a, int v) {
        for (JsonElement e : a) if (e.getAsInt() == v) return true;
        return false;
    }

    static <T> List<T> page(List<T> all, int from, int size) {
        if (from < 0) from = 0;
        if (size <= 0) size = 10;
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    static Comparator<JsonObject> by(Function<JsonObject, String> key) {
        return Comparator.comparing(key);
    }

    // ---- time: stored and sent as UTC "yyyy-MM-dd'T'HH:mm:ss" ----
    static LocalDateTime nowUtc() {
        return LocalDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.SECONDS);
    }

    static LocalDate today() {
        return LocalDate.now(ZONE);
    }

    static String timeText(LocalDateTime utc) {
        return utc == null ? null : utc.format(T);
    }

    static String space(LocalDateTime utc) {
        return utc == null ? null : utc.format(SPACE);
    }

    /** Reads "yyyy-MM-dd HH:mm[:ss]" or the 'T' form; null when empty or not a date. */
    static LocalDateTime parse(String v) {
        if (v == null) return null;
        v = v.trim().replace('T', ' ');
        if (v.length() > 19) v = v.substring(0, 19);
        if (v.length() == 16) v = v + ":00";
        if (v.length() == 10) v = v + " 00:00:00";
        try {
            return LocalDateTime.parse(v, SPACE);
        } catch (RuntimeException e) {
            return null;
        }
    }

    static LocalDateTime time(JsonObject o, String k) {
        return parse(string(o, k));
    }

    static LocalDateTime localToUtc(LocalDateTime local) {
        return local.atZone(ZONE).withZoneSameInstant(ZoneOffset.UTC).toLocalDateTime();
    }

    static LocalDateTime utcToLocal(LocalDateTime utc) {
        return utc.atOffset(ZoneOffset.UTC).atZoneSameInstant(ZONE).toLocalDateTime();
    }

    /** Seed day offset: past days stay inside the current month, later days are kept as they are. */
    static LocalDate seedDay(int offset) {
        LocalDate d = today().plusDays(offset);
        LocalDate first = today().withDayOfMonth(1);
        return offset < 0 && d.isBefore(first) ? first : d;
    }

    /** Seed time: day offset plus local "HH:mm", or "in" minutes from now; returned as UTC. */
    static LocalDateTime seedTime(JsonObject o) {
        if (has(o, "in")) return nowUtc().plusMinutes(integer(o, "in")).truncatedTo(ChronoUnit.MINUTES);
        String hm = has(o, "time") ? string(o, "time") : "08:00";
        return localToUtc(seedDay(integer(o, "day")).atTime(Integer.parseInt(hm.substring(0, 2)), Integer.parseInt(hm.substring(3, 5))));
    }

    static boolean within(LocalDateTime v, LocalDateTime from, LocalDateTime to) {
        return v != null && (from == null || !v.isBefore(from)) && (to == null || !v.isAfter(to));
    }

    static String hm(long minutes) {
        return (minutes / 60) + ":" + String.format("%02d", Math.abs(minutes % 60));
    }
}

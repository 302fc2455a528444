// Stand-in for the app's backend server (not the real one): flight feed XML, directions route and generated files.
package stubserver;

import static stubserver.Json.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;
import stubserver.StubServer.Req;

/**
 * Of these answers only directions imitates a public service, Google's Directions API, and it
 * gives less: no duration on legs or steps and no overview_polyline on the route.
 */
final class Extras {
    private Extras() {
    }

    static final class Result {
        final String type;
        final byte[] bytes;

        Result(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    static Result handle(StubServer server, Req r) {
        State st = server.state;
        String path = String.join("/", r.seg);
        if (!r.method.equals("GET")) return null;
        if (path.equals("XmlFeed.asp")) return xml(flights(st, r.query("airport")));
        if (path.equals("airlineNames.asp")) {
            String code = r.query("airline");
            String name = st.airlines.has(code) ? st.airlines.get(code).getAsString() : code;
            return xml("<airlineNames><airlineName code=\"" + esc(code) + "\" name=\"" + esc(name) + "\"/></airlineNames>");
        }
        if (path.equals("maps/api/directions/json")) return new Result("application/json; charset=utf-8", directions(r).toString().getBytes(StandardCharsets.UTF_8));
        if (r.seg.length >= 3 && r.seg[0].equals("files")) {
            String name = r.seg[r.seg.length - 1];
            String label = r.seg[1].equals("trip") ? "trip " + r.seg[2] : r.seg[1] + " " + name;
            return new Result(contentType(name), file(name, label));
        }
        return null;
    }

    private static Result xml(String body) {
        return new Result("text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + body).getBytes(StandardCharsets.UTF_8));
    }

    static String esc(String v) {
        return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The feed of one airport: its flights, with times relative to now. */
    static String flights(State st, String iata) {
        LocalDateTime now = nowUtc();
        StringBuilder x = new StringBuilder("<airport name=\"" + esc(iata) + "\"><flights lastUpdate=\"" + timeText(now) + "Z\">");
        for (JsonObject f : st.flights) {
            if (!string(f, "airport").equalsIgnoreCase(iata)) continue;
            x.append("<flight uniqueID=\"").append(integer(f, "id")).append("\">");
            for (String[] k : new String[][]{{"airline", "airline"}, {"flight_id", "flight_id"}, {"dom_int", "dom_int"}, {"arr_dep", "arr_dep"},
                    {"airport", "other"}, {"check_in", "check_in"}, {"gate", "gate"}, {"delayed", "delayed"}})
                if (!string(f, k[1]).isEmpty()) x.append('<').append(k[0]).append('>').append(esc(string(f, k[1]))).append("</").append(k[0]).append('>');
            x.append("<schedule_time>").append(timeText(now.plusMinutes(integer(f, "in")))).append("Z</schedule_time>");
            if (!string(f, "status").isEmpty())
                x.append("<status code=\"").append(esc(string(f, "status"))).append("\" time=\"").append(timeText(now.plusMinutes(integer(f, "status_in")))).append("Z\"></status>");
            x.append("</flight>");
        }
        return x.append("</flights></airport>").toString();
    }

    /** Origin, waypoints and destination as asked; one leg per pair, each a straight polyline. */
    static JsonObject directions(Req r) {
        List<double[]> stops = new ArrayList<>();
        stops.add(latLng(r.query("origin")));
        for (String w : r.query("waypoints").split("\\|")) if (!w.isBlank()) stops.add(latLng(w));
        stops.add(latLng(r.query("destination")));
        JsonArray legs = new JsonArray();
        for (int n = 0; n + 1 < stops.size(); n++) {
            double[] a = stops.get(n), b = stops.get(n + 1);
            List<double[]> line = new ArrayList<>();
            // Five evenly spaced points from a to b, so each leg is one straight segment, where
            // the Directions API follows roads through many steps.
            for (int k = 0; k <= 4; k++) line.add(new double[]{a[0] + (b[0] - a[0]) * k / 4, a[1] + (b[1] - a[1]) * k / 4});
            // Straight-line distance on a flat approximation, with text always in whole metres,
            // where the API gives road distance and text such as kilometres.
            long metres = Math.round(Math.hypot((b[0] - a[0]) * 111320, (b[1] - a[1]) * 111320 * Math.cos(Math.toRadians(a[0]))));
            JsonObject step = obj("start_location", obj("lat", a[0], "lng", a[1]), "end_location", obj("lat", b[0], "lng", b[1]),
                    "distance", obj("value", metres, "text", metres + " m"), "polyline", obj("points", encode(line)), "travel_mode", "DRIVING");
            JsonArray steps = new JsonArray();
            steps.add(step);
            legs.add(obj("start_location", step.get("start_location"), "end_location", step.get("end_location"),
                    "distance", step.get("distance"), "steps", steps));
        }
        JsonArray routes = new JsonArray();
        routes.add(obj("legs", legs, "summary", "Stand-in route"));
        return obj("routes", routes, "status", "OK");
    }

    private static double[] latLng(String v) {
        String[] p = v.split(",");
        try {
            return new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
        } catch (RuntimeException e) {
            // A point that is not two comma-separated numbers ends in HTTP 400 here, while the
            // Directions API also accepts place names and reports an unknown place as NOT_FOUND in
            // its status.
            throw fail(400, "Bad point: " + v);
        }
    }

    /** Encoded polyline: deltas of 1e5-scaled coordinates, zig-zag signed, in 5-bit chunks offset by 63. */
    static String encode(List<double[]> points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            chunk(out, lat - lastLat);
            chunk(out, lng - lastLng);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void chunk(StringBuilder out, long delta) {
        long v = delta < 0 ? ~(delta << 1) : delta << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }

    static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "pdf": return "application/pdf";
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "wav": return "audio/wav";
            default: return "text/plain; charset=utf-8";
        }
    }

    /** Small generated file content by extension: a one-page PDF, an image, a short tone, or text. */
    static byte[] file(String name, String label) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "pdf": return pdf(label + ": " + name);
            case "png": case "jpg": case "jpeg": return image(ext.equals("png") ? "png" : "jpg", label.hashCode());
            case "wav": return wav(440 + Math.abs(label.hashCode() % 400));
            default: return (label + "\n" + name + "\nGenerated by the stand-in server.\n").getBytes(StandardCharsets.UTF_8);
        }
    }

    static byte[] pdf(String text) {
        String content = "BT /F1 14 Tf 40 780 Td (" + text.replaceAll("[()\\\\]", "") + ") Tj ET";
        String[] objs = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int n = 0; n < objs.length; n++) {
            offsets.add(pdf.length());
            pdf.append(n + 1).append(" 0 obj\n").append(objs[n]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) pdf.append(String.format("%010d 00000 n \n", off));
        pdf.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    static byte[] image(String format, int seed) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((seed & 0xff) / 255f, 0.5f, 0.8f);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, format, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** 0.4 s of a sine tone, 8 kHz, 8-bit mono PCM. */
    static byte[] wav(int hz) {
        int rate = 8000, n = rate * 2 / 5;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
        le(out, 36 + n, 4);
        out.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        le(out, 16, 4);
        le(out, 1, 2);
        le(out, 1, 2);
        le(out, rate, 4);
        le(out, rate, 4);
        le(out, 1, 2);
        le(out, 8, 2);
        out.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
        le(out, n, 4);
        for (int k = 0; k < n; k++) out.write((int) (128 + 100 * Math.sin(2 * Math.PI * hz * k / rate)));
        return out.toByteArray();
    }

    private static void le(ByteArrayOutputStream out, int v, int bytes) {
        for (int k = 0; k < bytes; k++) out.write((v >> (8 * k)) & 0xff);
    }
}

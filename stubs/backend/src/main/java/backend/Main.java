// Stands in for the app's server (the backend behind utils/Service.java): HTTP server, router and JSON helpers.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Main {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final Pattern DAY = Pattern.compile("(\\d{4})\\D(\\d{1,2})\\D(\\d{1,2})(?:\\D+(\\d{1,2}):(\\d{1,2})(?::(\\d{1,2}))?)?");

    interface H { Object run(Req r) throws Exception; }
    record Route(String method, String[] segs, boolean auth, H h) {}
    static final List<Route> ROUTES = new ArrayList<>();

    /** One request: path values (decoded), body, and the user/store behind its token. */
    static final class Req {
        String method, ctype, token;
        List<String> p;
        byte[] body;
        Data.User user;
        Data.Shop shop;
        String p(int i) { return p.get(i); }
        int pi(int i) { try { return Integer.parseInt(p.get(i).trim()); } catch (NumberFormatException e) { return Integer.MIN_VALUE; } }
        J json() { return J.parse(new String(body, StandardCharsets.UTF_8)); }
    }

    public static void main(String[] a) throws IOException {
        int port = Integer.parseInt(a.length > 0 ? a[0] : System.getProperty("port", "8088"));
        Api.register(new Data());
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.createContext("/", Main::serve);
        s.start();
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + port);
    }

    static void route(String method, String path, boolean auth, H h) {
        ROUTES.add(new Route(method, path.split("/", -1), auth, h));
    }

    static void serve(HttpExchange x) throws IOException {
        String raw = x.getRequestURI().getRawPath(), method = x.getRequestMethod();
        int code = 200;
        try {
            byte[] body = x.getRequestBody().readAllBytes();
            if (raw.startsWith("/images/") && method.equals("GET")) {
                byte[] img = Api.d.images.get(decode(raw.substring(8)));
                if (img == null) { code = 404; send(x, 404, fail("Зураг олдсонгүй.")); return; }
                x.getResponseHeaders().set("Content-Type", "image/jpeg");
                x.sendResponseHeaders(200, img.length);
                x.getResponseBody().write(img);
                return;
            }
            String[] segs = raw.split("/", -1);
            for (Route rt : ROUTES) {
                List<String> p = match(rt.segs, segs);
                if (p == null || !rt.method.equals(method)) continue;
                Req r = new Req();
                r.method = method; r.p = p; r.body = body;
                r.ctype = x.getRequestHeaders().getFirst("Content-Type");
                if (!Api.authorize(r, x.getRequestHeaders()) && rt.auth) { code = 401; send(x, 401, fail("Unauthorized")); return; }
                Object out;
                try { out = rt.h.run(r); } catch (JsonParseException e) { out = fail("Хүсэлтийн JSON буруу байна."); }
                send(x, 200, out);
                return;
            }
            code = 404;
            send(x, 404, fail("Not found: " + method + " " + raw));
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            send(x, 500, fail("Server error: " + e));
        } finally {
            System.out.println(method + " " + raw + " -> " + code);
            x.close();
        }
    }

    static List<String> match(String[] pat, String[] segs) {
        if (pat.length != segs.length) return null;
        List<String> p = new ArrayList<>();
        for (int i = 0; i < pat.length; i++) {
            if (pat[i].equals("{}")) p.add(decode(segs[i]));
            else if (!pat[i].equals(segs[i])) return null;
        }
        return p;
    }

    static void send(HttpExchange x, int code, Object o) throws IOException {
        byte[] b = GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        x.sendResponseHeaders(code, b.length);
        x.getResponseBody().write(b);
    }

    /** Percent-decodes a path segment as UTF-8 ('+' stays '+'). */
    static String decode(String s) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
                b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else b.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
        }
        return b.toString(StandardCharsets.UTF_8);
    }

    static boolean isHex(char c) { return Character.digit(c, 16) >= 0; }

    /** multipart/form-data parts by name; a part without a name is kept under its index. */
    static Map<String, byte[]> multipart(byte[] body, String ctype) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ctype == null ? "" : ctype);
        if (!bm.find()) return parts;
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1), next = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) break;
            int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start), end = head < 0 ? -1 : indexOf(body, next, head + 4);
            if (end < 0) break;
            Matcher nm = Pattern.compile("name=\"([^\"]*)\"").matcher(new String(body, start, head - start, StandardCharsets.UTF_8));
            parts.put(nm.find() ? nm.group(1) : String.valueOf(parts.size()), Arrays.copyOfRange(body, head + 4, end));
            pos = end + 2;
        }
        return parts;
    }

    static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- replies ----
    static Map<String, Object> ok(String message, Object value) { return m("success", true, "message", message, "value", value); }
    static Map<String, Object> fail(String message) { return m("success", false, "message", message); }
    static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }
    static Object num(double v) { return v == Math.rint(v) ? (Object) (long) v : v; }
    static double r2(double v) { return Math.round(v * 100) / 100.0; }
    static String fmt(LocalDateTime t) { return t == null ? null : t.withNano(0).format(DT); }
    static boolean blank(String s) { return s == null || s.isBlank(); }
    static String trim(String s) { return s == null ? "" : s.trim(); }

    // ---- dates: requests come as yyyy-M-d (or with '/'), possibly reversed or absent ----
    static LocalDateTime dateTime(String s) {
        Matcher m = DAY.matcher(s == null ? "" : s);
        if (!m.find()) return null;
        try {
            LocalDate d = LocalDate.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
            if (m.group(4) == null) return d.atStartOfDay();
            return d.atTime(Integer.parseInt(m.group(4)), Integer.parseInt(m.group(5)), m.group(6) == null ? 0 : Integer.parseInt(m.group(6)));
        } catch (DateTimeException e) { return null; }
    }

    static LocalDate day(String s) { LocalDateTime t = dateTime(s); return t == null ? null : t.toLocalDate(); }

    /** Inclusive day range; a missing end takes the other, both missing means no limit. */
    static Predicate<LocalDateTime> range(String from, String to) {
        LocalDate a = day(from), b = day(to);
        if (a == null && b == null) return t -> true;
        LocalDate s = a == null ? b : a, e = b == null ? a : b;
        LocalDate lo = s.isAfter(e) ? e : s, hi = s.isAfter(e) ? s : e;
        return t -> !t.toLocalDate().isBefore(lo) && !t.toLocalDate().isAfter(hi);
    }

    /** A JSON object read with case-insensitive keys and aliases. */
    static final class J {
        final Map<String, JsonElement> m = new HashMap<>();
        J(JsonElement e) {
            if (e != null && e.isJsonObject())
                for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) m.put(en.getKey().toLowerCase(Locale.ROOT), en.getValue());
        }
        static J parse(String s) { return new J(blank(s) ? null : JsonParser.parseString(s)); }
        JsonElement e(String... ks) {
            for (String k : ks) {
                JsonElement v = m.get(k.toLowerCase(Locale.ROOT));
                if (v != null && !v.isJsonNull()) return v;
            }
            return null;
        }
        String s(String... ks) { JsonElement v = e(ks); return v == null ? null : v.isJsonPrimitive() ? v.getAsString() : v.toString(); }
        double d(double def, String... ks) {
            String v = s(ks);
            try { return v == null ? def : Double.parseDouble(v.replace(",", "").trim()); } catch (NumberFormatException x) { return def; }
        }
        boolean b(String... ks) { String v = s(ks); return v != null && (v.equalsIgnoreCase("true") || v.equals("1") || v.equals("1.0")); }
        J o(String k) { return new J(e(k)); }
        List<J> a(String k) {
            List<J> l = new ArrayList<>();
            JsonElement v = e(k);
            if (v != null && v.isJsonArray()) for (JsonElement x : v.getAsJsonArray()) l.add(new J(x));
            return l;
        }
    }
}

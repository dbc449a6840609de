// Stand-in for the app's booking, guide and push servers (they can't be had here): core, router, shared helpers, stored state.
package com.privobex.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves the app's paths from data.txt and what the app has sent. Routes are keyed by path plus the
 * request's {@code action} (or {@code Type}) parameter; each area registers its own in a *Routes file.
 */
public class StubServer {

    interface Route {
        Object answer(Req r) throws Exception;
    }

    /** A non-JSON answer: pictures and error texts. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** One record: key=value text pairs (data-file rows, stored orders, messages, pictures). */
    static final class Rec extends LinkedHashMap<String, String> {
        String s(String k) {
            String v = get(k);
            return v == null ? "" : v;
        }

        int i(String k) {
            return toInt(get(k), 0);
        }

        long l(String k) {
            return (long) toDouble(get(k), 0);
        }

        double d(String k) {
            return toDouble(get(k), 0);
        }

        boolean has(String k) {
            return !s(k).isEmpty();
        }

        List<String> list(String k) {
            List<String> out = new ArrayList<>();
            for (String v : s(k).split(",")) if (!v.trim().isEmpty()) out.add(v.trim());
            return out;
        }

        Rec set(String k, Object v) {
            put(k, String.valueOf(v));
            return this;
        }
    }

    /** An uploaded file part. */
    static final class Part {
        String name, fileName, type;
        byte[] data;
    }

    /** One request: query and form fields together, uploaded files, and this server's address as the app sees it. */
    static final class Req {
        final String path, base;
        final Map<String, String> p = new LinkedHashMap<>();
        final List<Part> files = new ArrayList<>();

        Req(String path, String base) {
            this.path = path;
            this.base = base;
        }

        String s(String k) {
            String v = p.get(k);
            if (v == null) for (Map.Entry<String, String> e : p.entrySet()) if (e.getKey().equalsIgnoreCase(k)) v = e.getValue();
            return v == null ? "" : v.trim();
        }

        int i(String k) {
            return toInt(s(k), 0);
        }

        boolean has(String k) {
            return !s(k).isEmpty();
        }

        /** No filter given: the app sends "", "null" or "-1" for "any". */
        boolean any(String k) {
            String v = s(k);
            return v.isEmpty() || v.equals("null") || v.equals("-1");
        }
    }

    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    final Map<String, List<Rec>> data;
    final long startMillis = System.currentTimeMillis();
    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, byte[]> placeholders = new ConcurrentHashMap<>();

    // Stored state: guarded by this object's lock.
    final Map<Integer, Rec> orders = new LinkedHashMap<>();
    final Map<String, Part> uploads = new HashMap<>();
    final List<Rec> messages = new ArrayList<>();
    final Map<String, Integer> readUpTo = new HashMap<>();
    final List<Rec> devices = new ArrayList<>();
    /** Every request that reached a route: what the app sent. */
    final List<Rec> requests = new ArrayList<>();
    final Map<String, String> tokens = new HashMap<>();
    final List<String> claimed = new ArrayList<>();
    final List<Rec> pictures = new ArrayList<>();
    int nextBooking, nextMessage, nextPicture, nextUpload = 1;

    private StubServer(int port) throws IOException {
        data = load();
        nextBooking = cfg("firstBookingId");
        nextMessage = cfg("firstMsgId");
        nextPicture = 1;
        placeholders.put("", png(0xC0C0C0));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newFixedThreadPool(8, run -> {
            Thread t = new Thread(run, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        ShellRoutes.register(this);
        ProductRoutes.register(this);
        BookingRoutes.register(this);
        HotelFerryGroupRoutes.register(this);
        OrderRoutes.register(this);
        SignRoutes.register(this);
        PhotoWallRoutes.register(this);
    }

    /** Starts a server on the loopback address; port 0 picks a free one. */
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(port);
        s.http.start();
        return s;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("Stub server on http://127.0.0.1:" + s.getPort());
    }

    // ---------------------------------------------------------------- routing

    /** Registers a route for a path, and for one value of its action/Type parameter (null: any). */
    void on(String path, String action, Route r) {
        routes.put(path.toLowerCase() + "#" + (action == null ? "" : action), r);
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply out;
        try {
            Req r = read(ex);
            if (r.path.startsWith("/img/")) {
                out = picture(r.path.substring(5));
            } else {
                String key = r.path.toLowerCase() + "#";
                String action = r.has("action") ? r.s("action") : r.s("Type");
                Route route = routes.get(key + action);
                if (route == null) route = routes.get(key);
                synchronized (this) {
                    Rec q = new Rec().set("path", r.path);
                    q.putAll(r.p);
                    requests.add(q);
                }
                Object a = route == null ? null : route.answer(r);
                out = route == null ? text(404, "No such path on the stub server: " + r.path + (action.isEmpty() ? "" : " (" + action + ")"))
                        : a instanceof Reply ? (Reply) a : new Reply(200, "application/json; charset=utf-8", json(a).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            out = text(500, "Stub server error: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", out.type);
        ex.sendResponseHeaders(out.status, out.body.length == 0 ? -1 : out.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out.body);
        }
    }

    static Reply text(int status, String msg) {
        return new Reply(status, "text/plain; charset=utf-8", msg.getBytes(StandardCharsets.UTF_8));
    }

    private Req read(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        Req r = new Req(ex.getRequestURI().getPath(), "http://" + (host != null ? host : "127.0.0.1:" + getPort()));
        form(ex.getRequestURI().getRawQuery(), r.p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (type.toLowerCase().startsWith("multipart/") && m.find()) multipart(body, m.group(1), r);
        else if (body.length > 0) form(new String(body, StandardCharsets.ISO_8859_1), r.p);
        return r;
    }

    /** Parses a=b&c=d; lenient about raw (unencoded) characters, as the app concatenates values unencoded. */
    static void form(String raw, Map<String, String> into) {
        if (raw == null) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    /** %XX and '+' decoding over Latin-1 text whose bytes are UTF-8; a stray '%' stays as it is. */
    static String decode(String s) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && hex(s.charAt(i + 1)) >= 0 && hex(s.charAt(i + 2)) >= 0) {
                b.write(hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2)));
                i += 2;
            } else if (c == '+') {
                b.write(' ');
            } else if (c < 256) {
                b.write(c);
            } else {
                b.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
            }
        }
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    private static int hex(char c) {
        return Character.digit(c, 16);
    }

    static void multipart(byte[] body, String boundary, Req r) {
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, sep, 0);
        while (pos >= 0) {
            int start = pos + sep.length + 2;
            int next = indexOf(body, sep, start);
            int headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = attr(head, "name"), file = attr(head, "filename");
            if (file == null) {
                r.p.put(name, new String(content, StandardCharsets.UTF_8));
            } else {
                Part part = new Part();
                part.name = name;
                part.fileName = file;
                Matcher m = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(head);
                part.type = m.find() ? m.group(1).trim() : "application/octet-stream";
                part.data = content;
                r.files.add(part);
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- pictures

    /** An uploaded file under that name, else a plain picture whose colour follows the name. */
    private Reply picture(String name) {
        synchronized (this) {
            Part up = uploads.get(name);
            if (up != null) return new Reply(200, up.type, up.data);
        }
        return new Reply(200, "image/png", placeholders.computeIfAbsent(name, n -> png(0x404040 | (n.hashCode() & 0xBFBFBF))));
    }

    private static byte[] png(int rgb) {
        BufferedImage im = new BufferedImage(96, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < im.getWidth(); x++) for (int y = 0; y < im.getHeight(); y++) im.setRGB(x, y, rgb);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try {
            ImageIO.write(im, "png", b);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return b.toByteArray();
    }

    /** Address of a named picture on this server (a full address in the data is kept as it is). */
    String img(Req r, String name) {
        return name.isEmpty() || name.startsWith("http") ? name : r.base + "/img/" + name + ".png";
    }

    /** Stores an uploaded file and gives the name it is served under below /img/. */
    synchronized String store(Part p) {
        String f = p.fileName == null ? "" : p.fileName;
        String ext = f.lastIndexOf('.') >= 0 ? f.substring(f.lastIndexOf('.')).toLowerCase() : p.type.contains("png") ? ".png" : ".jpg";
        if (p.type.startsWith("application/octet")) p.type = ext.equals(".png") ? "image/png" : "image/jpeg";
        String name = "up" + nextUpload++ + ext;
        uploads.put(name, p);
        return name;
    }

    // ---------------------------------------------------------------- data file

    private static Map<String, List<Rec>> load() throws IOException {
        Path file = Paths.get(System.getProperty("privobex.server.data", "stubs/server/com/privobex/stubserver/data.txt"));
        List<String> lines;
        if (Files.exists(file)) {
            lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        } else {
            try (InputStream in = StubServer.class.getResourceAsStream("data.txt")) {
                if (in == null) throw new IOException("data file not found: " + file.toAbsolutePath());
                lines = Arrays.asList(new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\r?\n"));
            }
        }
        Map<String, List<Rec>> out = new HashMap<>();
        List<Rec> section = null;
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.startsWith("[") && line.endsWith("]")) {
                section = out.computeIfAbsent(line.substring(1, line.length() - 1), k -> new ArrayList<>());
                continue;
            }
            Rec rec = new Rec();
            for (String pair : line.split(" \\| ")) {
                int eq = pair.indexOf('=');
                if (eq > 0) rec.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
            if (section != null) section.add(rec);
        }
        return out;
    }

    /** For tests: the fields of every request the app sent to this path, oldest first. */
    public synchronized List<Map<String, String>> sent(String path) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Rec q : requests) if (path.equalsIgnoreCase(q.s("path"))) out.add(q);
        return out;
    }

    /** For tests: changes a field of a data-file row as the data file would; answers the old value. */
    public synchronized String setData(String section, int row, String key, String value) {
        Rec r = rows(section).get(row);
        String old = r.s(key);
        r.set(key, value);
        return old;
    }

    List<Rec> rows(String section) {
        return data.getOrDefault(section, new ArrayList<>());
    }

    List<Rec> rows(String section, String key, Object value) {
        List<Rec> out = new ArrayList<>();
        for (Rec r : rows(section)) if (r.s(key).equals(String.valueOf(value))) out.add(r);
        return out;
    }

    /** First row with key=value, or null. */
    Rec row(String section, String key, Object value) {
        List<Rec> all = rows(section, key, value);
        return all.isEmpty() ? null : all.get(0);
    }

    /** A value of the single-pair sections [text] and [config]. */
    String val(String section, String key) {
        for (Rec r : rows(section)) if (r.containsKey(key)) return r.s(key);
        return "";
    }

    String text(String key) {
        return val("text", key);
    }

    int cfg(String key) {
        return toInt(val("config", key), 0);
    }

    // ---------------------------------------------------------------- dates

    /**
     * Time of a data-file date: yyyy-MM-dd[ HH:mm[:ss]], or +N/-N days from today[ HH:mm[:ss]],
     * or +Nm/-Nm minutes from the server's start.
     */
    long when(String v) {
        v = v.trim();
        if (v.matches("[+-]\\d+m")) return startMillis + Long.parseLong(v.substring(0, v.length() - 1).replace("+", "")) * 60000;
        String[] part = v.split(" ", 2);
        LocalDate d = v.startsWith("+") || v.startsWith("-") ? LocalDate.now().plusDays(Long.parseLong(part[0].replace("+", ""))) : LocalDate.parse(part[0]);
        LocalTime t = part.length > 1 ? LocalTime.parse(part[1]) : LocalTime.MIDNIGHT;
        return d.atTime(t).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    String day(String v) {
        return day(when(v));
    }

    static String day(long ms) {
        return local(ms).format(DAY);
    }

    static String stamp(long ms) {
        return local(ms).format(STAMP);
    }

    static LocalDateTime local(long ms) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(ms), ZoneId.systemDefault());
    }

    static String today() {
        return LocalDate.now().format(DAY);
    }

    /** The days from..to of a row (yyyy-MM-dd), without its closed days and days already past. */
    List<String> range(Rec r) {
        List<String> out = new ArrayList<>();
        List<String> closed = new ArrayList<>();
        for (String c : r.list("closed")) closed.add(day(c));
        LocalDate end = LocalDate.parse(day(r.s("to")));
        for (LocalDate d = LocalDate.parse(day(r.s("from"))); !d.isAfter(end); d = d.plusDays(1)) {
            String s = d.format(DAY);
            if (!closed.contains(s) && s.compareTo(today()) >= 0) out.add(s);
        }
        return out;
    }

    // ---------------------------------------------------------------- tours (used by products, booking, orders)

    Rec tour(String id) {
        return row("tour", "id", id);
    }

    /** Departures of a tour from today on, one record per date: date, price, seats, go, special. */
    List<Rec> departures(Rec tour) {
        TreeSet<String> seen = new TreeSet<>();
        Map<String, Rec> byDate = new HashMap<>();
        for (Rec d : rows("departure", "tour", tour.s("id"))) {
            for (String when : d.list("date")) {
                String date = day(when);
                if (date.compareTo(today()) < 0) continue;
                Rec one = new Rec().set("tour", tour.s("id")).set("date", date)
                        .set("price", d.has("price") ? d.s("price") : tour.s("man")).set("seats", d.s("seats"))
                        .set("go", d.has("go") ? d.s("go") : "1").set("special", d.has("special") ? d.s("special") : "0");
                seen.add(date);
                byDate.put(date, one);
            }
        }
        List<Rec> out = new ArrayList<>();
        for (String date : seen) out.add(byDate.get(date));
        return out;
    }

    Rec departure(Rec tour, String date) {
        for (Rec d : departures(tour)) if (d.s("date").equals(date)) return d;
        return null;
    }

    /** 0 open, 1 lower price than usual, 2 no departure, 3 sold out. */
    int status(Rec tour, Rec dep) {
        if (dep.i("go") == 0) return 2;
        if (seatsLeft(tour, dep) <= 0) return 3;
        return dep.d("price") < tour.d("man") ? 1 : 0;
    }

    int seatsLeft(Rec tour, Rec dep) {
        return dep.i("seats") - booked(1, "totalPerson", "tourID", tour.s("id"), "date", dep.s("date"));
    }

    /** Unit price of a person kind (man, member, child, baby) on a departure: the date's adult price shifts them all. */
    static double price(Rec tour, Rec dep, String kind) {
        return tour.d(kind) + (dep == null ? 0 : dep.d("price") - tour.d("man"));
    }

    // ---------------------------------------------------------------- orders

    /** Stores a new booking of a type (1 tour, 2 group tour, 3 ferry, 4 hotel) with all the fields sent. */
    synchronized Rec book(int type, Req r, String prefix) {
        Rec o = new Rec();
        o.putAll(r.p);
        long now = System.currentTimeMillis();
        int id = nextBooking++;
        o.set("bookingID", id).set("bookingNo", prefix + local(now).format(DateTimeFormatter.ofPattern("yyMMdd")) + id)
                .set("bookingType", type).set("bookingDate", stamp(now)).set("created", now).set("status", 1).set("paymentImage", "");
        orders.put(id, o);
        return o;
    }

    static Map<String, Object> booked(Rec o) {
        return obj("result", 1, "bookingID", o.s("bookingID"), "bookingNo", o.s("bookingNo"));
    }

    synchronized Rec order(String id) {
        return orders.get(toInt(id, -1));
    }

    /** 1 unconfirmed until confirmSeconds have passed, 2 confirmed (to be paid), 3 receipt received, -1 cancelled. */
    synchronized int orderStatus(Rec o) {
        int s = o.i("status");
        return s == 1 && System.currentTimeMillis() - o.l("created") >= cfg("confirmSeconds") * 1000L ? 2 : s;
    }

    /** Sum of a count field over stored, not cancelled orders of a type whose fields match the pairs given. */
    synchronized int booked(int type, String countKey, String... pairs) {
        int sum = 0;
        outer:
        for (Rec o : orders.values()) {
            if (o.i("bookingType") != type || o.i("status") == -1) continue;
            for (int i = 0; i < pairs.length; i += 2) if (!o.s(pairs[i]).equals(pairs[i + 1])) continue outer;
            sum += o.i(countKey);
        }
        return sum;
    }

    // ---------------------------------------------------------------- JSON

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** The {resultcode, reason, data:[...]} answer of the guide-side servers. */
    static Map<String, Object> answer(String code, String reason, List<?> data) {
        return obj("resultcode", code, "reason", reason, "data", data);
    }

    static String json(Object v) {
        StringBuilder b = new StringBuilder();
        write(b, v);
        return b.toString();
    }

    private static void write(StringBuilder b, Object v) {
        if (v == null) {
            b.append("null");
        } else if (v instanceof Map) {
            b.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (b.charAt(b.length() - 1) != '{') b.append(',');
                quote(b, String.valueOf(e.getKey()));
                b.append(':');
                write(b, e.getValue());
            }
            b.append('}');
        } else if (v instanceof Collection) {
            b.append('[');
            for (Object o : (Collection<?>) v) {
                if (b.charAt(b.length() - 1) != '[') b.append(',');
                write(b, o);
            }
            b.append(']');
        } else if (v instanceof Double || v instanceof Float) {
            b.append(num(((Number) v).doubleValue()));
        } else if (v instanceof Number || v instanceof Boolean) {
            b.append(v);
        } else {
            quote(b, v.toString());
        }
    }

    /** 1200.0 as "1200", 12.5 as "12.5". */
    static String num(double d) {
        return d == Math.rint(d) && Math.abs(d) < 1e15 ? String.valueOf((long) d) : String.valueOf(d);
    }

    private static void quote(StringBuilder b, String s) {
        b.append('"');
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        b.append('"');
    }

    /** Reads a JSON array of objects sent by the app (applicants, booking ids) into records; [] when it isn't one. */
    static List<Rec> recs(String text) {
        List<Rec> out = new ArrayList<>();
        try {
            JsonIn in = new JsonIn(text);
            Object v = in.value();
            if (!(v instanceof List)) return out;
            for (Object o : (List<?>) v) {
                if (!(o instanceof Map)) continue;
                Rec r = new Rec();
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) r.put(String.valueOf(e.getKey()), e.getValue() == null ? "" : String.valueOf(e.getValue()));
                out.add(r);
            }
        } catch (RuntimeException e) {
            out.clear();
        }
        return out;
    }

    /** Minimal JSON reader: objects, arrays, strings; other literals come back as their text (null as null). */
    private static final class JsonIn {
        final String s;
        int i;

        JsonIn(String s) {
            this.s = s;
        }

        Object value() {
            ws();
            char c = s.charAt(i);
            if (c == '{' || c == '[') {
                boolean isObj = c == '{';
                Map<String, Object> m = new LinkedHashMap<>();
                List<Object> l = new ArrayList<>();
                i++;
                ws();
                if (s.charAt(i) == (isObj ? '}' : ']')) {
                    i++;
                } else {
                    do {
                        if (isObj) {
                            String k = (String) value();
                            ws();
                            if (s.charAt(i++) != ':') throw new IllegalArgumentException("':' expected");
                            m.put(k, value());
                        } else {
                            l.add(value());
                        }
                        ws();
                    } while (s.charAt(i++) == ',');
                }
                return isObj ? m : l;
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                for (i++; s.charAt(i) != '"'; i++) {
                    char ch = s.charAt(i);
                    if (ch == '\\') {
                        ch = s.charAt(++i);
                        if (ch == 'u') {
                            ch = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
                            i += 4;
                        } else if ("bfnrt".indexOf(ch) >= 0) {
                            ch = "\b\f\n\r\t".charAt("bfnrt".indexOf(ch));
                        }
                    }
                    b.append(ch);
                }
                i++;
                return b.toString();
            }
            int start = i;
            while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) i++;
            String lit = s.substring(start, i);
            if (lit.isEmpty()) throw new IllegalArgumentException("value expected at " + start);
            return lit.equals("null") ? null : lit;
        }

        void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }
    }

    // ---------------------------------------------------------------- numbers

    static int toInt(String v, int def) {
        double d = toDouble(v, Double.NaN);
        return Double.isNaN(d) ? def : (int) d;
    }

    static double toDouble(String v, double def) {
        try {
            return v == null ? def : Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Items of a 1-based page. */
    static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    static int pages(int count, int size) {
        return (count + size - 1) / size;
    }
}

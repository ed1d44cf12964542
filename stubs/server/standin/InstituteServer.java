// Stand-in for the institute's web server (the real one is not available). Serves the app's form/JSON API from a
// data file (see sample-data.json), loaded fresh on every start; calls change only this instance's in-memory state.
package standin;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Function;
import java.util.stream.*;
import javax.imageio.ImageIO;

public class InstituteServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer http;
    private final Map<Integer, JsonObject> accounts = new HashMap<>(), insts = new HashMap<>(),
            batches = new HashMap<>(), students = new HashMap<>(), exams = new HashMap<>();
    private final Map<String, Function<JsonObject, J>> posts = new HashMap<>();
    private final List<String> referrals = new ArrayList<>();
    private final JsonArray templates;
    private final byte[] png;

    static class J extends LinkedHashMap<String, Object> { }

    static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    private InstituteServer(String dataFile, int port) throws IOException {
        JsonObject d = GSON.fromJson(Files.readString(Path.of(dataFile)), JsonObject.class);
        templates = d.getAsJsonArray("sms_templates");
        JsonArray cols = d.getAsJsonArray("notification_columns");
        for (JsonElement e : d.getAsJsonArray("accounts")) index(accounts, e, "userid", -1);
        for (JsonElement e : d.getAsJsonArray("institutes")) {
            int tid = index(insts, e, "institute_id", -1);
            JsonObject t = e.getAsJsonObject();
            for (JsonElement x : arr(t, "batches")) index(batches, x, "batch_id", tid);
            for (JsonElement x : arr(t, "students")) index(students, x, "student_id", tid);
            for (JsonElement x : arr(t, "exams")) index(exams, x, "exam_id", tid);
            JsonArray notes = new JsonArray();
            for (JsonElement r : arr(t, "notifications")) {
                JsonObject n = new JsonObject();
                n.addProperty("notification_id", notes.size() + 1);
                for (int c = 0; c < cols.size(); c++) n.add(cols.get(c).getAsString(), r.getAsJsonArray().get(c));
                notes.add(n);
            }
            t.add("notifications", notes);
        }
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int p = 0; p < 64 * 64; p++) img.setRGB(p % 64, p / 64, 0x3F7FBF);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        png = out.toByteArray();
        posts.put("/auth/login", this::login);
        posts.put("/auth/dashboard", this::dashboard);
        posts.put("/auth/getNotification", in -> notifications(in, false));
        posts.put("/auth/getStudentNotification", in -> notifications(in, true));
        posts.put("/auth/referToFreind", this::refer);
        posts.put("/batch/getBatch", in -> res(batchList(inst(in)), "Batches"));
        for (String k : new String[] {"board", "stream", "medium", "standard", "subject"}) {
            posts.put("/batch/get" + Character.toUpperCase(k.charAt(0)) + k.substring(1), in -> kind(in, k));
        }
        posts.put("/exam/getExamStudent", in -> res(examRows(find(exams, in, "exam_id")), "Exam students"));
        posts.put("/exam/addExamResult", this::addResult);
        posts.put("/batch/getAttandanceVirtualReport", this::attendance);
        posts.put("/exam/getExamVirtualReport", this::examReport);
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static InstituteServer start(String dataFile, int port) {
        try {
            return new InstituteServer(dataFile, port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    public static void main(String[] args) {
        int port = 8080;
        for (int k = 1; k + 1 < args.length; k++) if (args[k].equals("--port")) port = Integer.parseInt(args[k + 1]);
        System.out.println("http://localhost:" + start(args[0], port).port() + "/");
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
            if (method.equals("GET") && path.matches("/images/.+")) {
                send(ex, 200, "image/png", png);
                return;
            }
            int code = 200;
            J body;
            try {
                Function<JsonObject, J> h = posts.get(path);
                if (path.equals("/student/bulkSMSTemplates") && method.equals("GET")) body = res(templates, "SMS templates");
                else if (h == null || !method.equals("POST")) throw new Fail(404, "Not found");
                else {
                    JsonObject in = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                    synchronized (this) { body = h.apply(in); }
                }
            } catch (Fail f) {
                code = f.code;
                body = m("message", f.getMessage());
            } catch (RuntimeException e) {
                code = 500;
                body = m("message", "Server error: " + e);
            }
            send(ex, code, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length);
        ex.getResponseBody().write(b);
    }

    private static JsonObject form(String raw) {
        for (String pair : raw.split("&")) {
            if (!pair.startsWith("webdata=")) continue;
            JsonElement e = null;
            try {
                e = GSON.fromJson(URLDecoder.decode(pair.substring(8), StandardCharsets.UTF_8), JsonElement.class);
            } catch (RuntimeException ignored) { }
            if (e == null || !e.isJsonObject()) throw new Fail(400, "webdata must be a JSON object");
            return e.getAsJsonObject();
        }
        throw new Fail(400, "webdata is required");
    }

    private J login(JsonObject in) {
        String email = req(in, "email").trim(), pw = req(in, "password");
        JsonObject a = accounts.values().stream().filter(x -> s(x, "email").equalsIgnoreCase(email)).findFirst().orElse(null);
        if (a == null || !s(a, "password").equals(pw)) throw new Fail(401, "Invalid email or password");
        if (a.has("signed_in")) a.add("last_login", a.get("signed_in"));
        a.addProperty("signed_in", now());
        return res(m("userid", i(a, "userid"), "user_type", s(a, "user_type"), "userdata",
                m("email", s(a, "email"), "institute_id", i(a, "institute_id"), "name", s(a, "name"))), "Login successful");
    }

    private J dashboard(JsonObject in) {
        JsonObject a = find(accounts, in, "userid"), t = insts.get(i(a, "institute_id"));
        if (t == null) throw new Fail(404, "Unknown institute");
        JsonObject subs = t.getAsJsonObject("subjects");
        List<JsonObject> ex = newest(owned(exams, t), "exam_date");
        List<J> chart = new ArrayList<>();
        for (Map.Entry<String, JsonElement> sub : sorted(subs)) {
            double sum = ex.stream().filter(e -> s(e, "subject_id").equals(sub.getKey())).flatMap(e -> e
                    .getAsJsonObject("marks").entrySet().stream()).mapToDouble(v -> v.getValue().getAsDouble()).sum();
            chart.add(m("subject_name", sub.getValue().getAsString(), "total_mark", "" + Math.round(sum)));
        }
        return res(m("institute_name", s(t, "institute_name"), "no_of_student", "" + owned(students, t).size(),
                "no_of_batch", "" + owned(batches, t).size(), "no_of_exam", "" + ex.size(),
                "no_of_material", "" + arr(t, "materials").size(), "last_login", s(a, "last_login"),
                "logo", url(s(t, "logo")), "facebook", s(t, "facebook"), "twitter", s(t, "twitter"), "website", s(t, "website"),
                "exam", ex.stream().map(e -> m("exam_id", i(e, "exam_id"), "exam_name", s(e, "exam_name"),
                        "exam_date", s(e, "exam_date"), "batch_name", s(batches.get(i(e, "batch_id")), "batch_name"),
                        "subject", s(subs, s(e, "subject_id")))).toList(),
                "batch", batchList(t),
                "gallery", StreamSupport.stream(arr(t, "gallery").spliterator(), false)
                        .map(g -> m("file", url(g.getAsString()))).toList(),
                "chart", m("sms_chart", pct(t, "sms", "sms_allowance"),
                        "notification_chart", pct(t, "push", "notification_allowance"), "exam_chart", chart)),
                "Dashboard of " + s(t, "institute_name"));
    }

    private J notifications(JsonObject in, boolean ofStudent) {
        JsonObject t = inst(in);
        String type = req(in, "type"), q = opt(in, "search").trim().toLowerCase(Locale.ROOT);
        if (!type.equals("sms") && !type.equals("push")) throw new Fail(400, "type must be sms or push");
        int page = opt(in, "page").isBlank() ? 0 : id(in, "page");
        if (page < 0) throw new Fail(400, "page must be 0 or more");
        String sid = ofStudent ? s(find(students, in, "student_id"), "student_id") : null;
        List<J> hits = new ArrayList<>();
        for (JsonElement e : arr(t, "notifications")) {
            JsonObject n = e.getAsJsonObject(), st = students.get(i(n, "student_id"));
            if (!s(n, "notification_type").equals(type) || sid != null && !sid.equals(s(n, "student_id"))) continue;
            J o = m("notification_id", i(n, "notification_id"), "notification_type", type,
                    "student_name", s(st, "student_name"), "device_id", s(st, "mobile"), "date", s(n, "date"),
                    "notification_content", s(n, "notification_content"), "delivery_status", s(n, "delivery_status"));
            if ((o.get("student_name") + "\n" + o.get("notification_content") + "\n" + o.get("device_id"))
                    .toLowerCase(Locale.ROOT).contains(q)) hits.add(o);
        }
        hits.sort(Comparator.comparing((J o) -> o.get("date") + " " + (100000 + (int) o.get("notification_id"))).reversed());
        List<J> pg = hits.subList(Math.min(hits.size(), page * 10), Math.min(hits.size(), page * 10 + 10));
        return res(new ArrayList<>(pg), pg.size() + " of " + hits.size() + " " + type + " notifications");
    }

    private J refer(JsonObject in) {
        String mobile = req(in, "mobileno").trim();
        inst(in);
        referrals.add(mobile);
        return res(m("refer_id", referrals.size()), "Referral " + referrals.size() + " sent to " + mobile);
    }

    private J kind(JsonObject in, String k) {
        List<J> out = sorted(inst(in).getAsJsonObject(k + "s")).stream()
                .map(e -> m(k + "_id", Integer.parseInt(e.getKey()), k + "_name", e.getValue().getAsString())).toList();
        return res(out, out.size() + " " + k + "s");
    }

    private J addResult(JsonObject in) {
        JsonObject ex = find(exams, in, "exam_id"), saved = ex.getAsJsonObject("marks");
        JsonElement r = in.get("result");
        if (r == null || !r.isJsonArray() || r.getAsJsonArray().size() == 0) throw new Fail(400, "result is required");
        Map<String, String> marks = new LinkedHashMap<>();
        Set<String> sms = new LinkedHashSet<>();
        for (JsonElement e : r.getAsJsonArray()) {
            if (!e.isJsonObject()) throw new Fail(400, "result rows must be objects");
            JsonObject o = e.getAsJsonObject();
            String rid = req(o, "exam_result_id").trim(), mk = opt(o, "mark").trim();
            JsonObject st = batchStudents(ex).stream().filter(x -> resultId(ex, x).equals(rid)).findFirst()
                    .orElseThrow(() -> new Fail(404, "Unknown exam_result_id " + rid));
            if (!mk.matches("([-+]?(\\d+\\.?\\d*|\\.\\d+))?")) throw new Fail(400, "Invalid mark: " + mk);
            marks.put(s(st, "student_id"), mk);
            if (opt(o, "sms").equalsIgnoreCase("true")) sms.add(s(st, "student_id"));
        }
        marks.forEach((sid, mk) -> {
            if (mk.isEmpty()) saved.remove(sid);
            else saved.addProperty(sid, Double.parseDouble(mk));
        });
        JsonArray notes = arr(insts.get(i(ex, "institute_id")), "notifications");
        for (String sid : sms) {
            JsonObject n = new JsonObject();
            n.addProperty("notification_id", notes.size() + 1);
            n.addProperty("notification_type", "sms");
            n.addProperty("student_id", Integer.parseInt(sid));
            n.addProperty("date", now());
            n.addProperty("notification_content", s(ex, "exam_name") + ": " + mark(ex, sid));
            n.addProperty("delivery_status", "pending");
            notes.add(n);
        }
        return res(examRows(ex), "Result saved for " + marks.size() + " students");
    }

    private J attendance(JsonObject in) {
        JsonObject st = find(students, in, "student_id");
        List<J> out = (st.has("attendance") ? st.getAsJsonObject("attendance") : new JsonObject()).entrySet().stream()
                .sorted(Map.Entry.<String, JsonElement>comparingByKey().reversed())
                .map(e -> m("attandance_date", e.getKey(), "attandance_value", e.getValue().getAsString())).toList();
        return res(out, out.size() + " attendance records");
    }

    private J examReport(JsonObject in) {
        JsonObject st = find(students, in, "student_id");
        List<J> out = newest(owned(exams, insts.get(i(st, "institute_id"))), "exam_date").stream()
                .filter(e -> i(e, "batch_id") == i(st, "batch_id")).map(e -> m("exam_date", s(e, "exam_date"),
                        "exam_name", s(e, "exam_name"), "mark", mark(e, s(st, "student_id")))).toList();
        return res(out, out.size() + " exams");
    }

    private List<J> batchList(JsonObject t) {
        return newest(owned(batches, t), "created").stream().map(b -> m("batch_id", i(b, "batch_id"),
                "batch_name", s(b, "batch_name"), "batch_time", s(b, "batch_time"))).toList();
    }

    private List<JsonObject> batchStudents(JsonObject ex) {
        return owned(students, insts.get(i(ex, "institute_id"))).stream().filter(s -> i(s, "batch_id") == i(ex, "batch_id"))
                .sorted(Comparator.comparingInt(s -> i(s, "roll_no"))).toList();
    }

    private List<J> examRows(JsonObject ex) {
        return batchStudents(ex).stream().map(st -> m("exam_result_id", resultId(ex, st), "student_id", i(st, "student_id"),
                "student_name", s(st, "student_name"), "roll_no", s(st, "roll_no"),
                "mark", mark(ex, s(st, "student_id")))).toList();
    }

    // A result row is identified by its exam and student: exam_id * 10000 + student_id.
    private static String resultId(JsonObject ex, JsonObject st) {
        return "" + (i(ex, "exam_id") * 10000L + i(st, "student_id"));
    }

    private static String mark(JsonObject ex, String sid) {
        JsonElement v = ex.getAsJsonObject("marks").get(sid);
        return String.format(Locale.ROOT, "%.2f", v == null ? 0.0 : v.getAsDouble());
    }

    private J pct(JsonObject t, String type, String allowance) {
        long n = StreamSupport.stream(arr(t, "notifications").spliterator(), false)
                .filter(e -> s(e.getAsJsonObject(), "notification_type").equals(type)).count();
        int max = i(t, allowance);
        double used = max > 0 ? Math.min(100, Math.round(n * 10000.0 / max) / 100.0) : n > 0 ? 100 : 0;
        return m("used_percentage", used, "remaining_percentage", Math.round((100 - used) * 100) / 100.0);
    }

    private String url(String rel) { return "http://localhost:" + port() + "/" + rel.replaceFirst("^/+", ""); }

    private JsonObject inst(JsonObject in) { return find(insts, in, "institute_id"); }

    private static List<JsonObject> owned(Map<Integer, JsonObject> all, JsonObject t) {
        return all.values().stream().filter(o -> i(o, "institute_id") == i(t, "institute_id")).toList();
    }

    private static List<JsonObject> newest(List<JsonObject> l, String k) {
        return l.stream().sorted(Comparator.comparing((JsonObject o) -> s(o, k)).reversed()).toList();
    }

    private static List<Map.Entry<String, JsonElement>> sorted(JsonObject o) {
        return o.entrySet().stream().sorted(Comparator.comparingInt(e -> Integer.parseInt(e.getKey()))).toList();
    }

    private static int index(Map<Integer, JsonObject> map, JsonElement e, String key, int tid) {
        JsonObject o = e.getAsJsonObject();
        if (tid >= 0) o.addProperty("institute_id", tid);
        map.put(i(o, key), o);
        return i(o, key);
    }

    private static JsonObject find(Map<Integer, JsonObject> map, JsonObject in, String k) {
        JsonObject o = map.get(id(in, k));
        if (o == null) throw new Fail(404, "Unknown " + k);
        return o;
    }

    private static int id(JsonObject in, String k) {
        try {
            return Integer.parseInt(req(in, k).trim());
        } catch (NumberFormatException e) {
            throw new Fail(400, k + " must be a whole number");
        }
    }

    private static String req(JsonObject in, String k) {
        if (opt(in, k).isBlank()) throw new Fail(400, k + " is required");
        return opt(in, k);
    }

    private static String opt(JsonObject in, String k) {
        JsonElement e = in.get(k);
        if (e != null && !e.isJsonNull() && !e.isJsonPrimitive()) throw new Fail(400, k + " must be a plain value");
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonArray arr(JsonObject o, String k) { return o.has(k) ? o.getAsJsonArray(k) : new JsonArray(); }

    private static String s(JsonObject o, String k) { return o.get(k).getAsString(); }

    private static int i(JsonObject o, String k) { return o.get(k).getAsInt(); }

    private static String now() { return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")); }

    private static J res(Object data, String message) { return m("data", data, "message", message); }

    private static J m(Object... kv) {
        J out = new J();
        for (int k = 0; k < kv.length; k += 2) out.put((String) kv[k], kv[k + 1]);
        return out;
    }
}

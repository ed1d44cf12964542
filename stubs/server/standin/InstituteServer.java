// Stand-in for the institute's web server (the real one is not available). Serves the app's form/JSON API from a
// data file (see sample-data.json), loaded fresh on every start; calls change only this instance's in-memory state.
package standin;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Function;
import java.util.stream.*;
import javax.imageio.ImageIO;

public class InstituteServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final String JSON = "application/json; charset=utf-8";
    final HttpServer http;
    final Map<String, JsonObject> byId = new HashMap<>(); // "<id field><id>", e.g. "student_id101" -> record
    final Map<String, Function<JsonObject, J>> posts = new HashMap<>();
    final List<String> referrals = new ArrayList<>();
    final JsonArray templates, cols;
    final byte[] png;

    static class J extends LinkedHashMap<String, Object> { }

    static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    InstituteServer(String dataFile, int port) throws IOException {
        JsonObject d = GSON.fromJson(Files.readString(Path.of(dataFile)), JsonObject.class);
        templates = d.getAsJsonArray("sms_templates");
        cols = d.getAsJsonArray("notification_columns");
        for (JsonElement e : d.getAsJsonArray("accounts")) index(e, "userid", null);
        for (JsonElement e : d.getAsJsonArray("institutes")) {
            JsonObject t = index(e, "institute_id", null);
            for (JsonElement x : arr(t, "batches")) index(x, "batch_id", t);
            for (JsonElement x : arr(t, "students")) index(x, "student_id", t);
            for (JsonElement x : arr(t, "exams")) index(x, "exam_id", t);
            JsonArray rows = arr(t, "notifications");
            t.add("notifications", new JsonArray());
            for (JsonElement r : rows) addNote(t, r.getAsJsonArray());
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
        posts.put("/batch/getBatch", in -> res(batchList(find(in, "institute_id")), "Batches"));
        for (String k : new String[] {"Board", "Stream", "Medium", "Standard", "Subject"}) {
            posts.put("/batch/get" + k, in -> kind(in, k.toLowerCase()));
        }
        posts.put("/exam/getExamStudent", in -> res(examRows(find(in, "exam_id")), "Exam students"));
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

    void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
            boolean image = method.equals("GET") && path.matches("/images/.+");
            int code = 200;
            J body = null;
            try {
                var h = posts.get(path);
                if (path.equals("/student/bulkSMSTemplates") && method.equals("GET")) body = res(templates, "SMS templates");
                else if (!image && (h == null || !method.equals("POST"))) throw new Fail(404, "Not found");
                else if (!image) body = h.apply(form(new String(ex.getRequestBody().readAllBytes(), UTF_8)));
            } catch (RuntimeException e) { // bad numbers in the request are client errors too
                code = e instanceof Fail f ? f.code : e instanceof IllegalArgumentException ? 400 : 500;
                body = m("message", e instanceof Fail ? e.getMessage() : "Bad request: " + e);
            }
            byte[] b = image ? png : GSON.toJson(body).getBytes(UTF_8);
            ex.getResponseHeaders().set("Content-Type", image ? "image/png" : JSON);
            ex.sendResponseHeaders(code, b.length);
            ex.getResponseBody().write(b);
        }
    }

    static JsonObject form(String raw) {
        for (String pair : raw.split("&")) {
            if (pair.startsWith("webdata=")) try {
                return Objects.requireNonNull(GSON.fromJson(URLDecoder.decode(pair.substring(8), UTF_8), JsonObject.class));
            } catch (RuntimeException e) {
                throw new Fail(400, "webdata must be a JSON object");
            }
        }
        throw new Fail(400, "webdata is required");
    }

    J login(JsonObject in) {
        String email = req(in, "email").trim(), pw = req(in, "password");
        var a = all("userid").filter(x -> s(x, "email").equalsIgnoreCase(email)).findFirst().orElse(null);
        if (a == null || !s(a, "password").equals(pw)) throw new Fail(401, "Invalid email or password");
        if (a.has("signed_in")) a.add("last_login", a.get("signed_in")); // the dashboard shows the previous sign-in
        a.addProperty("signed_in", now());
        return res(pick(a, "userid user_type", "userdata", pick(a, "email institute_id name")), "Login successful");
    }

    J dashboard(JsonObject in) {
        var a = find(in, "userid");
        var t = byId.get("institute_id" + s(a, "institute_id"));
        if (t == null) throw new Fail(404, "Unknown institute");
        var subs = t.getAsJsonObject("subjects");
        var ex = newest(owned("exam_id", t), "exam_date");
        var chart = sorted(subs).stream().map(sub -> m("subject_name", sub.getValue(), "total_mark", "" + Math.round(ex.stream()
                .filter(e -> s(e, "subject_id").equals(sub.getKey())).flatMap(e -> e.getAsJsonObject("marks").entrySet()
                .stream()).mapToDouble(v -> v.getValue().getAsDouble()).sum()))).toList();
        return res(pick(t, "institute_name", "no_of_student", "" + owned("student_id", t).size(),
                "no_of_batch", "" + owned("batch_id", t).size(), "no_of_exam", "" + ex.size(),
                "no_of_material", "" + arr(t, "materials").size(), "last_login", a.get("last_login"), "logo", url(s(t, "logo")),
                "facebook", t.get("facebook"), "twitter", t.get("twitter"), "website", t.get("website"),
                "exam", ex.stream().map(e -> pick(e, "exam_id exam_name exam_date", "batch_name",
                        byId.get("batch_id" + s(e, "batch_id")).get("batch_name"), "subject", subs.get(s(e, "subject_id")))).toList(),
                "batch", batchList(t),
                "gallery", Arrays.stream(GSON.fromJson(arr(t, "gallery"), String[].class)).map(g -> m("file", url(g))).toList(),
                "chart", m("sms_chart", pct(t, "sms", "sms_allowance"),
                        "notification_chart", pct(t, "push", "notification_allowance"), "exam_chart", chart)),
                "Dashboard of " + s(t, "institute_name"));
    }

    J notifications(JsonObject in, boolean ofStudent) {
        var t = find(in, "institute_id");
        String type = req(in, "type"), q = opt(in, "search").trim().toLowerCase(Locale.ROOT), p = opt(in, "page").trim();
        int page = p.isEmpty() ? 0 : Integer.parseInt(p);
        if (!type.matches("sms|push") || page < 0) throw new Fail(400, "type must be sms or push, page 0 or more");
        String sid = ofStudent ? s(find(in, "student_id"), "student_id") : null;
        List<JsonObject> hits = new ArrayList<>();
        for (JsonElement e : arr(t, "notifications")) hits.add(0, e.getAsJsonObject()); // later rows first on equal dates
        hits = newest(hits.stream().filter(n -> s(n, "notification_type").equals(type)
                && (sid == null || sid.equals(s(n, "student_id"))) && Stream.of("student_name", "notification_content",
                "device_id").anyMatch(k -> s(n, k).toLowerCase(Locale.ROOT).contains(q))).toList(), "date");
        var pg = hits.stream().skip(page * 10L).limit(10).map(n -> pick(n, "notification_id notification_type student_name"
                + " device_id date notification_content delivery_status")).toList();
        return res(pg, pg.size() + " of " + hits.size() + " " + type + " notifications");
    }

    J refer(JsonObject in) {
        String mobile = req(in, "mobileno").trim();
        find(in, "institute_id");
        referrals.add(mobile);
        return res(m("refer_id", referrals.size()), "Referral " + referrals.size() + " sent to " + mobile);
    }

    J kind(JsonObject in, String k) {
        var out = sorted(find(in, "institute_id").getAsJsonObject(k + "s")).stream()
                .map(e -> m(k + "_id", Integer.parseInt(e.getKey()), k + "_name", e.getValue())).toList();
        return res(out, out.size() + " " + k + "s");
    }

    J addResult(JsonObject in) {
        var ex = find(in, "exam_id");
        var r = in.get("result");
        if (r == null || !r.isJsonArray() || r.getAsJsonArray().size() == 0) throw new Fail(400, "result is required");
        Map<String, String> marks = new LinkedHashMap<>();
        List<String> sms = new ArrayList<>();
        for (JsonElement e : r.getAsJsonArray()) { // validate every row before saving any
            var o = e.getAsJsonObject();
            String rid = req(o, "exam_result_id").trim(), mk = opt(o, "mark").trim();
            var st = students(ex).filter(x -> resultId(ex, x).equals(rid)).findFirst()
                    .orElseThrow(() -> new Fail(404, "Unknown exam_result_id " + rid));
            if (!mk.matches("([-+]?(\\d+\\.?\\d*|\\.\\d+))?")) throw new Fail(400, "Invalid mark: " + mk);
            marks.put(s(st, "student_id"), mk);
            if (opt(o, "sms").equalsIgnoreCase("true")) sms.add(s(st, "student_id"));
        }
        var saved = ex.getAsJsonObject("marks");
        marks.forEach((sid, mk) -> {
            if (mk.isEmpty()) saved.remove(sid);
            else saved.addProperty(sid, Double.parseDouble(mk));
        });
        for (String sid : sms) {
            addNote(byId.get("institute_id" + s(ex, "institute_id")), GSON.toJsonTree(List.of("sms", Integer.parseInt(sid),
                    now(), s(ex, "exam_name") + ": " + mark(ex, sid), "pending")).getAsJsonArray());
        }
        return res(examRows(ex), "Result saved for " + marks.size() + " students");
    }

    J attendance(JsonObject in) {
        var st = find(in, "student_id");
        var out = (st.has("attendance") ? st.getAsJsonObject("attendance") : new JsonObject()).entrySet().stream()
                .sorted(Map.Entry.<String, JsonElement>comparingByKey().reversed())
                .map(e -> m("attandance_date", e.getKey(), "attandance_value", e.getValue())).toList();
        return res(out, out.size() + " attendance records");
    }

    J examReport(JsonObject in) {
        var st = find(in, "student_id");
        var out = newest(all("exam_id").filter(e -> s(e, "batch_id").equals(s(st, "batch_id"))).toList(), "exam_date")
                .stream().map(e -> pick(e, "exam_date exam_name", "mark", mark(e, s(st, "student_id")))).toList();
        return res(out, out.size() + " exams");
    }

    // Notification rows list the values of notification_columns; notification_id = position in the institute's list.
    void addNote(JsonObject t, JsonArray row) {
        var n = new JsonObject();
        var notes = t.getAsJsonArray("notifications");
        n.addProperty("notification_id", notes.size() + 1);
        for (int c = 0; c < cols.size(); c++) n.add(cols.get(c).getAsString(), row.get(c));
        var st = byId.get("student_id" + s(n, "student_id"));
        n.add("student_name", st.get("student_name"));
        n.add("device_id", st.get("mobile"));
        notes.add(n);
    }

    List<J> batchList(JsonObject t) {
        return newest(owned("batch_id", t), "created").stream().map(b -> pick(b, "batch_id batch_name batch_time")).toList();
    }

    Stream<JsonObject> students(JsonObject exam) { // batch ids are unique across institutes
        return all("student_id").filter(s -> s(s, "batch_id").equals(s(exam, "batch_id")))
                .sorted(Comparator.comparingInt(s -> i(s, "roll_no")));
    }

    List<J> examRows(JsonObject ex) {
        return students(ex).map(st -> m("exam_result_id", resultId(ex, st), "student_id", st.get("student_id"), "student_name",
                st.get("student_name"), "roll_no", s(st, "roll_no"), "mark", mark(ex, s(st, "student_id")))).toList();
    }

    // A result row is identified by its exam and student: exam_id * 10000 + student_id.
    static String resultId(JsonObject ex, JsonObject st) { return "" + (i(ex, "exam_id") * 10000L + i(st, "student_id")); }

    static String mark(JsonObject ex, String sid) {
        var v = ex.getAsJsonObject("marks").get(sid);
        return String.format(Locale.ROOT, "%.2f", v == null ? 0.0 : v.getAsDouble());
    }

    static J pct(JsonObject t, String type, String allowance) {
        double n = 0, used;
        for (JsonElement e : arr(t, "notifications")) n += s(e.getAsJsonObject(), "notification_type").equals(type) ? 1 : 0;
        used = Math.min(100, Math.round(n * 10000 / Math.max(1, i(t, allowance))) / 100.0);
        return m("used_percentage", used, "remaining_percentage", Math.round((100 - used) * 100) / 100.0);
    }

    String url(String rel) { return "http://localhost:" + port() + "/" + rel.replaceFirst("^/+", ""); }

    Stream<JsonObject> all(String idField) {
        return byId.entrySet().stream().filter(e -> e.getKey().startsWith(idField)).map(Map.Entry::getValue);
    }

    List<JsonObject> owned(String idField, JsonObject t) {
        return all(idField).filter(o -> s(o, "institute_id").equals(s(t, "institute_id"))).toList();
    }

    static List<JsonObject> newest(List<JsonObject> l, String k) { // stable: equal dates keep their order
        return l.stream().sorted(Comparator.comparing((JsonObject o) -> s(o, k)).reversed()).toList();
    }

    static List<Map.Entry<String, JsonElement>> sorted(JsonObject o) {
        return o.entrySet().stream().sorted(Comparator.comparingInt(e -> Integer.parseInt(e.getKey()))).toList();
    }

    JsonObject index(JsonElement e, String key, JsonObject t) {
        var o = e.getAsJsonObject();
        if (t != null) o.add("institute_id", t.get("institute_id"));
        byId.put(key + s(o, key), o);
        return o;
    }

    JsonObject find(JsonObject in, String k) {
        var o = byId.get(k + req(in, k).trim());
        if (o == null) throw new Fail(404, "Unknown " + k);
        return o;
    }

    static String req(JsonObject in, String k) {
        if (opt(in, k).isBlank()) throw new Fail(400, k + " is required");
        return opt(in, k);
    }

    static String opt(JsonObject in, String k) {
        var e = in.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static JsonArray arr(JsonObject o, String k) { return o.has(k) ? o.getAsJsonArray(k) : new JsonArray(); }

    static String s(JsonObject o, String k) { return o.get(k).getAsString(); }

    static int i(JsonObject o, String k) { return o.get(k).getAsInt(); }

    static String now() { return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")); }

    static J res(Object data, String message) { return m("data", data, "message", message); }

    static J pick(JsonObject o, String keys, Object... kv) {
        J out = new J();
        for (String k : keys.split(" ")) out.put(k, o.get(k));
        out.putAll(m(kv));
        return out;
    }

    static J m(Object... kv) {
        J out = new J();
        for (int k = 0; k < kv.length; k += 2) out.put((String) kv[k], kv[k + 1]);
        return out;
    }
}

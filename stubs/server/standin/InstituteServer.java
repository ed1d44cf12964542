// Stand-in for the institute's web server (the real one is not available): serves the app's API from a data file
// (see sample-data.json) loaded fresh on every start; calls change only this instance's in-memory state.
package standin;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.time.LocalDateTime;
import java.util.*;
import java.util.function.Function;
import java.util.stream.*;
import javax.imageio.ImageIO;

public class InstituteServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    final Map<String, JsonObject> byId = new HashMap<>(); // "<id field><id>" (e.g. "student_id101") -> record
    final List<String> referrals = new ArrayList<>();
    final JsonArray templates, cols;
    final byte[] png;
    final HttpServer http;

    static class J extends LinkedHashMap<String, Object> { }

    static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    InstituteServer(String dataFile, int port) throws IOException {
        var d = GSON.fromJson(Files.readString(Path.of(dataFile)), JsonObject.class);
        templates = arr(d, "sms_templates");
        cols = arr(d, "notification_columns");
        for (var e : arr(d, "accounts")) index(e, "userid", null);
        for (var e : arr(d, "institutes")) {
            var t = index(e, "institute_id", null);
            for (var x : arr(t, "batches")) index(x, "batch_id", t);
            for (var x : arr(t, "students")) index(x, "student_id", t);
            for (var x : arr(t, "exams")) index(x, "exam_id", t);
            var rows = arr(t, "notifications");
            t.add("notifications", new JsonArray());
            for (var r : rows) addNote(t, r.getAsJsonArray());
        }
        var img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int p = 0; p < 64 * 64; p++) img.setRGB(p % 64, p / 64, 0x3F7FBF);
        var out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        png = out.toByteArray();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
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
        int port = args.length > 2 && args[1].equals("--port") ? Integer.parseInt(args[2]) : 8080;
        System.out.println("http://localhost:" + start(args[0], port).port() + "/");
    }

    void handle(HttpExchange ex) throws IOException {
        try (ex) {
            var method = ex.getRequestMethod(); // routes are "<path>" for POST, "<METHOD> <path>" otherwise
            var path = (method.equals("POST") ? "" : method + " ") + ex.getRequestURI().getPath();
            boolean image = path.matches("GET /images/.+");
            int code = 200;
            J body = null;
            try { // the one form field, webdata, holds a JSON object
                var raw = URLDecoder.decode(new String(ex.getRequestBody().readAllBytes(), UTF_8), UTF_8);
                var in = raw.startsWith("webdata=") ? GSON.fromJson(raw.substring(8), JsonObject.class) : null;
                if (!image) body = route(path, in);
            } catch (RuntimeException e) { // any other failure comes from a malformed request
                code = e instanceof Fail f ? f.code : 400;
                body = m("message", e instanceof Fail ? e.getMessage() : "Bad request: " + e);
            }
            byte[] b = image ? png : GSON.toJson(body).getBytes(UTF_8);
            ex.getResponseHeaders().set("Content-Type", image ? "image/png" : "application/json; charset=utf-8");
            ex.sendResponseHeaders(code, b.length);
            ex.getResponseBody().write(b);
        }
    }

    J route(String path, JsonObject in) {
        return switch (path) {
            case "GET /student/bulkSMSTemplates" -> res(templates, "SMS templates");
            case "/auth/login" -> login(in);
            case "/auth/dashboard" -> dashboard(in);
            case "/auth/getNotification", "/auth/getStudentNotification" -> notifications(in, path.contains("Student"));
            case "/auth/referToFreind" -> refer(in);
            case "/batch/getBatch" -> list(batches(find(in, "institute_id")), "batches");
            case "/batch/getBoard", "/batch/getStream", "/batch/getMedium", "/batch/getStandard", "/batch/getSubject" ->
                    kind(in, path.substring(10).toLowerCase());
            case "/exam/getExamStudent" -> list(examRows(find(in, "exam_id")), "students");
            case "/exam/addExamResult" -> addResult(in);
            case "/batch/getAttandanceVirtualReport" -> attendance(in);
            case "/exam/getExamVirtualReport" -> examReport(in);
            default -> throw new Fail(404, "Not found");
        };
    }

    J login(JsonObject in) {
        var a = byId.get("email" + req(in, "email").trim().toLowerCase());
        if (a == null || !s(a, "password").equals(req(in, "password"))) {
            throw new Fail(401, "Invalid email or password");
        }
        if (a.has("signed_in")) a.add("last_login", a.get("signed_in")); // the dashboard shows the previous one
        a.addProperty("signed_in", now());
        return res(pick(a, "userid user_type", "userdata", pick(a, "email institute_id name")), "Login successful");
    }

    J dashboard(JsonObject in) {
        var a = find(in, "userid");
        var t = inst(a);
        var subs = t.getAsJsonObject("subjects");
        var chart = subs.entrySet().stream().map(sub -> m("subject_name", sub.getValue(), "total_mark", "" + Math.round(
                objs(t, "exams").filter(e -> s(e, "subject_id").equals(sub.getKey())).flatMap(e -> e.getAsJsonObject(
                        "marks").entrySet().stream()).mapToDouble(v -> v.getValue().getAsDouble()).sum()))).toList();
        return res(pick(t, "institute_name facebook twitter website", "no_of_student", "" + arr(t, "students").size(),
                "no_of_batch", "" + arr(t, "batches").size(), "no_of_exam", "" + arr(t, "exams").size(),
                "no_of_material", "" + arr(t, "materials").size(), "last_login", a.get("last_login"),
                "logo", url(s(t, "logo")), "exam", newest(objs(t, "exams"), "exam_date", e -> pick(e,
                        "exam_id exam_name exam_date", "batch_name", s(byId.get("batch_id" + s(e, "batch_id")),
                        "batch_name"), "subject", subs.get(s(e, "subject_id")))), "batch", batches(t),
                "gallery", Arrays.stream(GSON.fromJson(arr(t, "gallery"), String[].class))
                        .map(g -> m("file", url(g))).toList(),
                "chart", m("sms_chart", pct(t, "sms", "sms_allowance"), "notification_chart",
                        pct(t, "push", "notification_allowance"), "exam_chart", chart)), "Dashboard");
    }

    J notifications(JsonObject in, boolean ofStudent) {
        var t = find(in, "institute_id");
        String type = req(in, "type"), q = opt(in, "search").trim().toLowerCase(), p = opt(in, "page").trim();
        if (!type.matches("sms|push")) throw new Fail(400, "type must be sms or push");
        String sid = ofStudent ? s(find(in, "student_id"), "student_id") : null;
        var hits = newest(objs(t, "notifications").filter(n -> s(n, "notification_type").equals(type)
                && (sid == null || sid.equals(s(n, "student_id"))) && (s(n, "student_name") + "\n"
                + s(n, "notification_content") + "\n" + s(n, "device_id")).toLowerCase().contains(q)), "date",
                n -> pick(n, "notification_id notification_type student_name device_id date notification_content"
                        + " delivery_status"));
        int from = 10 * (p.isEmpty() ? 0 : Integer.parseInt(p)); // a negative page fails: 400
        var page = hits.subList(Math.min(from, hits.size()), Math.min(from + 10, hits.size()));
        return res(page, page.size() + " of " + hits.size() + " " + type + " notifications");
    }

    J refer(JsonObject in) {
        String mobile = req(in, "mobileno").trim();
        find(in, "institute_id");
        referrals.add(mobile);
        return res(m("refer_id", referrals.size()), "Referral " + referrals.size() + " sent to " + mobile);
    }

    J kind(JsonObject in, String k) {
        return list(find(in, "institute_id").getAsJsonObject(k + "s").entrySet().stream()
                .map(e -> m(k + "_id", Integer.parseInt(e.getKey()), k + "_name", e.getValue())).toList(), k + "s");
    }

    J addResult(JsonObject in) {
        var ex = find(in, "exam_id");
        var rows = in.get("result") instanceof JsonArray a ? a : new JsonArray();
        if (rows.size() == 0) throw new Fail(400, "result is required");
        var marks = ex.getAsJsonObject("marks").deepCopy(); // kept only if every row is valid
        List<String> sms = new ArrayList<>();
        for (var e : rows) {
            var o = e.getAsJsonObject();
            String rid = req(o, "exam_result_id").trim(), mk = opt(o, "mark").trim();
            var sid = students(ex).map(x -> s(x, "student_id")).filter(x -> resultId(ex, x).equals(rid)).findFirst()
                    .orElseThrow(() -> new Fail(404, "Unknown exam_result_id " + rid));
            if (!mk.matches("([-+]?(\\d+\\.?\\d*|\\.\\d+))?")) throw new Fail(400, "Invalid mark: " + mk);
            marks.remove(sid); // a blank mark means none given
            if (!mk.isEmpty()) marks.addProperty(sid, Double.parseDouble(mk));
            if (opt(o, "sms").equalsIgnoreCase("true")) sms.add(sid);
        }
        ex.add("marks", marks);
        for (var sid : sms) {
            addNote(inst(ex), GSON.toJsonTree(List.of("sms", Integer.parseInt(sid), now(),
                    s(ex, "exam_name") + ": " + mark(ex, sid), "pending")).getAsJsonArray());
        }
        return res(examRows(ex), "Result saved for " + rows.size() + " students");
    }

    J attendance(JsonObject in) {
        return list(find(in, "student_id").getAsJsonObject("attendance").entrySet().stream()
                .sorted(Map.Entry.<String, JsonElement>comparingByKey().reversed())
                .map(e -> m("attandance_date", e.getKey(), "attandance_value", e.getValue())).toList(), "attendances");
    }

    J examReport(JsonObject in) {
        var st = find(in, "student_id");
        return list(newest(objs(inst(st), "exams").filter(e -> s(e, "batch_id").equals(s(st, "batch_id"))), "exam_date",
                e -> pick(e, "exam_date exam_name", "mark", mark(e, s(st, "student_id")))), "exams");
    }

    void addNote(JsonObject t, JsonArray row) { // row = notification_columns values; id = position in the list
        var n = new JsonObject();
        n.addProperty("notification_id", arr(t, "notifications").size() + 1);
        for (int c = 0; c < cols.size(); c++) n.add(cols.get(c).getAsString(), row.get(c));
        var st = byId.get("student_id" + s(n, "student_id"));
        n.add("student_name", st.get("student_name"));
        n.add("device_id", st.get("mobile"));
        arr(t, "notifications").add(n);
    }

    List<J> batches(JsonObject t) {
        return newest(objs(t, "batches"), "created", b -> pick(b, "batch_id batch_name batch_time"));
    }

    Stream<JsonObject> students(JsonObject exam) {
        return objs(inst(exam), "students").filter(s -> s(s, "batch_id").equals(s(exam, "batch_id")));
    }

    List<J> examRows(JsonObject ex) {
        return students(ex).map(st -> m("exam_result_id", resultId(ex, s(st, "student_id")), "student_id",
                st.get("student_id"), "student_name", st.get("student_name"), "roll_no", s(st, "roll_no"),
                "mark", mark(ex, s(st, "student_id")))).toList();
    }

    // A result row is identified by its exam and student: exam_id * 10000 + student_id.
    static String resultId(JsonObject ex, String sid) { return "" + (i(ex, "exam_id") * 10000L + Long.parseLong(sid)); }

    static String mark(JsonObject ex, String sid) {
        var v = ex.getAsJsonObject("marks").get(sid);
        return String.format(Locale.ROOT, "%.2f", v == null ? 0.0 : v.getAsDouble());
    }

    static J pct(JsonObject t, String type, String allowance) {
        double used = Math.min(100, Math.round(objs(t, "notifications").filter(n -> s(n, "notification_type")
                .equals(type)).count() * 10000.0 / i(t, allowance)) / 100.0);
        return m("used_percentage", used, "remaining_percentage", (10000 - Math.round(used * 100)) / 100.0);
    }

    String url(String rel) { return "http://localhost:" + port() + "/" + rel; }

    JsonObject inst(JsonObject record) { return byId.get("institute_id" + s(record, "institute_id")); }

    static Stream<JsonObject> objs(JsonObject o, String k) {
        return StreamSupport.stream(arr(o, k).spliterator(), false).map(JsonElement::getAsJsonObject);
    }

    static List<J> newest(Stream<JsonObject> s, String k, Function<JsonObject, J> f) { // later rows lead on equal dates
        var l = new ArrayList<>(s.toList());
        Collections.reverse(l);
        l.sort(Comparator.comparing((JsonObject o) -> s(o, k)).reversed());
        return l.stream().map(f).toList();
    }

    JsonObject index(JsonElement e, String key, JsonObject t) {
        var o = e.getAsJsonObject();
        if (t != null) o.add("institute_id", t.get("institute_id"));
        byId.put(key + s(o, key), o);
        if (o.has("email")) byId.put("email" + s(o, "email").toLowerCase(), o); // accounts, for login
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
        if (in == null) throw new Fail(400, "webdata (a JSON object) is required");
        var e = in.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static JsonArray arr(JsonObject o, String k) { return o.getAsJsonArray(k); }

    static String s(JsonObject o, String k) { return o.get(k).getAsString(); }

    static int i(JsonObject o, String k) { return o.get(k).getAsInt(); }

    static String now() { // yyyy-MM-dd HH:mm
        return LocalDateTime.now().toString().substring(0, 16).replace('T', ' ');
    }

    static J res(Object data, String message) { return m("data", data, "message", message); }

    static J list(List<?> l, String what) { return res(l, l.size() + " " + what); }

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

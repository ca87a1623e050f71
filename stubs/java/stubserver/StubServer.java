// Stands in for the app's backend server (record sync, login, consent, files, zips, pages) on 127.0.0.1 only; the NemID and video pages are plain stand-ins.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

public class StubServer {
    private static final Charset L1 = StandardCharsets.ISO_8859_1, U8 = StandardCharsets.UTF_8;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final File seed = new File(System.getProperty("stubserver.seed", "stubs/seed"));
    private final File appData = new File(System.getProperty("stubserver.appdata", "src/main/res/raw-src/patient_groups"));
    /** cpr -> normalised url path -> server_id -> record */
    private final Map<String, Map<String, TreeMap<Long, JsonObject>>> records = new HashMap<>();
    /** uploaded files by the path they are served at */
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, Integer> consents = new HashMap<>();
    private final Map<String, double[]> speed = new HashMap<>();
    private JsonObject accounts;
    private long nextId = 1000;
    private final java.util.concurrent.atomic.AtomicInteger open = new java.util.concurrent.atomic.AtomicInteger();
    private volatile long lastDone;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        start(port);
        System.out.println("Stub server listening on http://127.0.0.1:" + port + "/");
    }

    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    private StubServer(int port) throws IOException {
        loadSeed();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    private static class Req {
        String method, path, host, type, sessionCpr;
        byte[] body;
        Map<String, String> q = new HashMap<>();
    }

    private static class R {
        final int code;
        final String type, disposition;
        final byte[] body;

        R(int code, String type, byte[] body, String disposition) {
            this.code = code; this.type = type; this.body = body; this.disposition = disposition;
        }
    }

    /** For the host's "wait until idle": no request open and none finished in the last millis. */
    public boolean isQuiet(long millis) {
        return open.get() == 0 && System.currentTimeMillis() - lastDone > millis;
    }

    private void handle(HttpExchange ex) throws IOException {
        open.incrementAndGet();
        try {
            respond(ex);
        } finally {
            lastDone = System.currentTimeMillis();
            open.decrementAndGet();
        }
    }

    private void respond(HttpExchange ex) throws IOException {
        R r;
        try {
            Req q = new Req();
            q.method = ex.getRequestMethod();
            // Read from the raw target: a path starting with "//" would otherwise parse as an authority.
            String target = ex.getRequestURI().toString();
            int qi = target.indexOf('?');
            q.path = norm(URLDecoder.decode(qi < 0 ? target : target.substring(0, qi), "UTF-8"));
            q.host = ex.getRequestHeaders().getFirst("Host");
            q.type = ex.getRequestHeaders().getFirst("Content-Type");
            q.body = ex.getRequestBody().readAllBytes();
            form(qi < 0 ? null : target.substring(qi + 1), q.q);
            synchronized (this) {
                r = route(q);
            }
        } catch (Exception e) {
            e.printStackTrace();
            r = json(500, obj("error", e.toString()));
        }
        if (r.disposition != null) ex.getResponseHeaders().set("Content-Disposition", r.disposition);
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
        ex.getResponseBody().write(r.body);
        ex.close();
    }

    /** Collapses double slashes (some url_paths start or end with '/') and trims the ends. */
    static String norm(String path) {
        return path.replaceAll("/+", "/").replaceAll("^/|/$", "");
    }

    private R route(Req q) throws IOException {
        String p = q.path, m = q.method;
        String[] s = p.split("/");
        if (p.equals("v16/patient_login") && m.equals("POST")) {
            JsonObject b = JsonParser.parseString(new String(q.body, U8)).getAsJsonObject();
            JsonObject login = login(str(b, "cpr"), str(b, "activation_code"));
            return login == null ? json(401, obj("error", "Forkert CPR eller aktiveringskode")) : json(200, login);
        }
        if (p.equals("app_data")) return new R(200, "application/zip", zip(tree(appData, "", new TreeMap<>())), null);
        if (p.equals("check_android_version_number"))
            return json(200, obj("should_upgrade", older(q.q.get("version"), str(accounts, "min_android_version"))));
        if (p.equals("v14/pathways/compressed")) return knowledgeBase();
        if (p.equals("v13/kidney_graph"))
            return html("<div id=\"kidney_graph\"><p>Nyregraf: ingen målinger at vise.</p></div>");
        if (s[0].equals("speed_test") && s.length == 3) return speedTest(s[1], s[2], q);
        if (s[0].equals("nemlogin")) return nemLogin(q);
        if (p.equals("video"))
            return html(page("Videomøde", "<p>Videomøde i rum " + esc(q.q.get("room")) + "</p>"));
        if (p.equals("ale") || s[0].equals("decision_helper_videos")) return html(page(p, "<p>" + esc(p) + "</p>"));
        if (s[0].equals("employees") || s[0].equals("icons")) return new R(200, "image/png", png(), null);

        q.sessionCpr = sessions.get(q.q.get("session_key"));
        if (q.sessionCpr == null) return json(401, obj("error", "Ugyldig session"));
        String cpr = q.q.get("cpr") == null || q.q.get("cpr").isEmpty() ? q.sessionCpr : q.q.get("cpr");

        if (p.equals("v16/logout")) {
            sessions.remove(q.q.get("session_key"));
            return json(200, new JsonObject());
        }
        if (p.equals("v16/app_consents")) {
            if (m.equals("POST")) {
                int v = JsonParser.parseString(new String(q.body, U8)).getAsJsonObject().get("version").getAsInt();
                consents.put(q.sessionCpr, Math.max(v, consents.getOrDefault(q.sessionCpr, 0)));
            }
            return json(200, obj("version", consents.getOrDefault(q.sessionCpr, 0)));
        }
        if (p.equals("v20/calpros/token") || p.equals("v18/rehab/generate_token"))
            return json(200, obj("token", UUID.randomUUID().toString()));
        if (p.equals("v10/ale_activations") && m.equals("POST")) {
            JsonObject a = obj("uuid", UUID.randomUUID().toString(), "patient_group_id", q.q.get("patient_group_id"));
            put(cpr, p, a, nextId);
            return json(200, a);
        }
        if (p.equals("v17/symptom_templates/graph")) return symptomGraph(cpr);
        if (p.startsWith("v15/private/notes/")) p = "v19/notes/attachment/" + s[s.length - 1];

        // Record store: <path>, <path>/<id>, <path>/<id>/<action>, or a file at <path>/<field>/<id>
        s = p.split("/");
        int i = 1;
        while (i < s.length && !s[i].matches("\\d+")) i++;
        String coll = String.join("/", Arrays.copyOfRange(s, 0, i));
        Long id = i < s.length ? Long.valueOf(s[i]) : null;
        String action = i + 1 < s.length ? s[i + 1] : null;
        JsonObject rec = id == null ? null : table(cpr, coll).get(id);
        if (id == null && m.equals("GET")) {
            JsonArray a = new JsonArray();
            table(cpr, coll).values().forEach(a::add);
            // Acting for a patient, the session still sees its own patient record beside the patient's.
            if (coll.equals("v16/patients") && !cpr.equals(q.sessionCpr)) table(q.sessionCpr, coll).values().forEach(a::add);
            return json(200, a);
        }
        if (id == null && m.equals("POST")) return json(201, created(q, cpr, coll, save(q, cpr, coll, obj("cpr", cpr), nextId)));
        if (action == null && (m.equals("PATCH") || m.equals("PUT")))
            return rec != null ? json(200, approved(cpr, coll, str(rec, "approved_at"), save(q, cpr, coll, rec, id)))
                    : records.values().stream().anyMatch(t -> t.containsKey(coll) && t.get(coll).containsKey(id))
                    ? json(403, obj("error", "Ingen adgang")) : json(404, obj("error", "Ukendt id"));
        if (action == null && m.equals("GET") && files.containsKey(p))
            return new R(200, "application/octet-stream", files.get(p), null);
        if (rec == null) return json(404, obj("error", "Ukendt id"));
        if (action == null && m.equals("GET") && coll.equals("v12/audio_sessions")) return new R(200, "audio/wav", wav(1), null);
        if ("download_pdf".equals(action))
            return new R(200, "application/pdf", pdf(String.valueOf(str(rec, "article_title"))), null);
        if ("upload_video".equals(action)) return json(200, save(q, cpr, coll, rec, id));
        if ("download_video".equals(action) && files.containsKey(coll + "/video/" + id))
            return new R(200, "video/mp4", files.get(coll + "/video/" + id), null);
        return json(404, obj("error", "Ukendt adresse"));
    }

    private JsonObject login(String cpr, String code) {
        for (JsonElement e : accounts.getAsJsonArray("patients")) {
            JsonObject a = e.getAsJsonObject();
            if (!str(a, "cpr").equals(cpr) || !str(a, "activation_code").equals(code)) continue;
            String key = UUID.randomUUID().toString().replace("-", "");
            sessions.put(key, cpr);
            return obj("session_key", key, "cpr", cpr,
                    "needs_app_consent", consents.getOrDefault(cpr, 0) < consentVersion(),
                    "test_patient", a.get("test_patient").getAsBoolean());
        }
        return null;
    }

    /** The consent version the app ships in its patient-group data (global_data.json). */
    private int consentVersion() {
        try {
            String g = new String(Files.readAllBytes(new File(appData, "global_data.json").toPath()), U8);
            return JsonParser.parseString(g).getAsJsonObject().getAsJsonObject("app_consent").get("version").getAsInt();
        } catch (Exception e) {
            return 0;
        }
    }

    /** Applies multipart parts named server_name[field] (and file parts) to rec and stores it under id. */
    private JsonObject save(Req q, String cpr, String coll, JsonObject rec, long id) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(q.type == null ? "" : q.type);
        if (b.find()) {
            for (String part : new String(q.body, L1).split(Pattern.quote("--" + b.group(1)))) {
                int h = part.indexOf("\r\n\r\n");
                String name = h < 0 ? null : attr(part.substring(0, h), "name");
                if (name == null) continue;
                String data = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
                if (name.indexOf('[') >= 0 && name.endsWith("]")) name = name.substring(name.indexOf('[') + 1, name.length() - 1);
                if (attr(part.substring(0, h), "filename") == null) {
                    rec.addProperty(name, new String(data.getBytes(L1), U8));
                } else {
                    String at = coll + "/" + name + "/" + id;
                    files.put(at, data.getBytes(L1));
                    rec.addProperty(name + "_url", "http://" + q.host + "/" + at);
                    rec.addProperty("has_" + name, true);
                }
            }
        }
        return put(cpr, coll, rec, id);
    }

    /** A new record is filed under the session's patient (and the patient group the request names); an invitation expires. */
    private JsonObject created(Req q, String cpr, String coll, JsonObject r) {
        if (str(r, "cpr") == null || str(r, "cpr").isEmpty()) r.addProperty("cpr", cpr);
        if ("0".equals(str(r, "patient_group_id")) && q.q.get("patient_group_id") != null)
            r.addProperty("patient_group_id", q.q.get("patient_group_id"));
        if (coll.equals("v17/relative_invitations") && str(r, "expires_at") == null)
            r.addProperty("expires_at", date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000));
        return r;
    }

    /** The inviting patient's approval turns an invitation into the relation of both patients. */
    private JsonObject approved(String cpr, String coll, String before, JsonObject inv) {
        String at = str(inv, "approved_at");
        if (!coll.equals("v17/relative_invitations") || before != null || at == null || at.isEmpty()) return inv;
        inv.addProperty("deleted_at", at);
        JsonObject mine = obj("cpr", cpr, "name", str(inv, "relative_name"), "direction", "relative_to_me", "created_at", at,
                "custody", false, "patient_group_name", str(inv, "patient_group_name"), "enabled_modules", str(inv, "enabled_modules"));
        mine.add("patient_group_id", inv.get("patient_group_id"));
        JsonObject theirs = mine.deepCopy();
        theirs.addProperty("direction", "i_am_relative_to");
        JsonObject me = table(cpr, "v16/patients").values().stream().findFirst().orElse(new JsonObject());
        theirs.addProperty("name", str(me, "first_name") + " " + str(me, "last_name"));
        put(cpr, "v17/relative_relations", mine, nextId);
        put(str(inv, "cpr"), "v17/relative_relations", theirs, nextId);
        return inv;
    }

    private static String date(long millis) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(new java.util.Date(millis));
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private JsonObject put(String cpr, String coll, JsonObject rec, long id) {
        rec.addProperty("server_id", id);
        table(cpr, coll).put(id, rec);
        nextId = Math.max(nextId, id + 1);
        return rec;
    }

    private TreeMap<Long, JsonObject> table(String cpr, String coll) {
        return records.computeIfAbsent(cpr, k -> new HashMap<>()).computeIfAbsent(coll, k -> new TreeMap<>());
    }

    private void loadSeed() throws IOException {
        accounts = read(new File(seed, "accounts.json")).getAsJsonObject();
        for (JsonElement a : accounts.getAsJsonArray("patients"))
            consents.put(str(a.getAsJsonObject(), "cpr"), a.getAsJsonObject().get("accepted_app_consent").getAsInt());
        JsonObject all = read(new File(seed, "records.json")).getAsJsonObject();
        ArrayList<Object[]> later = new ArrayList<>();
        for (String cpr : all.keySet()) {
            for (Map.Entry<String, JsonElement> c : all.getAsJsonObject(cpr).entrySet()) {
                for (JsonElement e : c.getValue().getAsJsonArray()) {
                    JsonObject r = e.getAsJsonObject();
                    if (norm(c.getKey()).equals("v14/diabetes_cards") && !r.has("pdf"))
                        r.addProperty("pdf", Base64.getEncoder().encodeToString(pdf("Diabeteskort " + cpr)));
                    if (r.has("server_id")) put(cpr, norm(c.getKey()), r, r.get("server_id").getAsLong());
                    else later.add(new Object[]{cpr, norm(c.getKey()), r});
                }
            }
        }
        for (Object[] l : later) put((String) l[0], (String) l[1], (JsonObject) l[2], nextId);
    }

    /** Knowledge-base zip built from seed/knowledgebase; pdf_article entries get a generated PDF. */
    private R knowledgeBase() throws IOException {
        TreeMap<String, byte[]> entries = tree(new File(seed, "knowledgebase"), "", new TreeMap<>());
        CRC32 crc = new CRC32();
        for (Map.Entry<String, byte[]> e : new ArrayList<>(entries.entrySet())) {
            crc.update(e.getKey().getBytes(U8));
            crc.update(e.getValue());
            if (!e.getKey().startsWith("articles/")) continue;
            JsonObject a = JsonParser.parseString(new String(e.getValue(), U8)).getAsJsonObject();
            if ("pdf_article".equals(str(a, "type")))
                entries.put("pdfs/article-" + a.get("id").getAsLong() + ".pdf", pdf(str(a, "title")));
        }
        return new R(200, "application/zip", zip(entries), "attachment; filename=knowledge_base_" + crc.getValue() + ".zip");
    }

    private static TreeMap<String, byte[]> tree(File dir, String prefix, TreeMap<String, byte[]> out) throws IOException {
        File[] list = dir.listFiles();
        if (list == null) return out;
        for (File f : list) {
            if (f.isDirectory()) tree(f, prefix + f.getName() + "/", out);
            else out.put(prefix + f.getName(), Files.readAllBytes(f.toPath()));
        }
        return out;
    }

    private static byte[] zip(Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                z.putNextEntry(new ZipEntry(e.getKey()));
                z.write(e.getValue());
                z.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** A one-page PDF showing text (Latin-1). */
    static byte[] pdf(String text) {
        String t = text.replaceAll("[^\\x20-\\xff]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
        String stream = "BT /F1 18 Tf 72 720 Td (" + t + ") Tj ET";
        String[] objs = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream"};
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objs.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objs.length; i++) {
            xref.append(String.format("%010d 00000 n \n", sb.length()));
            sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int start = sb.length();
        sb.append(xref).append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        return sb.toString().getBytes(L1);
    }

    /** Plain grey square, the placeholder for staff photos and menu icons. */
    static byte[] png() throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, 0x9E9E9E);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** Silent 8 kHz 8-bit mono WAV. */
    static byte[] wav(int seconds) {
        int n = 8000 * seconds;
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(L1)).putInt(36 + n).put("WAVEfmt ".getBytes(L1)).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(L1)).putInt(n);
        while (b.hasRemaining()) b.put((byte) 128);
        return b.array();
    }

    /** Download, upload and report steps of the video readiness speed test; speeds in Mbit/s. */
    private R speedTest(String uuid, String step, Req q) {
        double[] t = speed.computeIfAbsent(uuid, k -> new double[4]);
        double now = System.nanoTime();
        int size = 1 << 20;
        switch (step) {
            case "download": t[0] = now; return new R(200, "application/octet-stream", new byte[size], null);
            case "download_complete": t[1] = size * 8e3 / Math.max(1, now - t[0]); break;
            case "upload_start": t[2] = now; break;
            case "upload": t[3] = q.body.length * 8e3 / Math.max(1, now - t[2]); break;
            case "show_report": return json(200, obj("uuid", uuid, "download", t[1], "upload", t[3], "udp", false));
            default: return json(404, obj("error", "Ukendt trin"));
        }
        return json(200, obj("uuid", uuid));
    }

    private R symptomGraph(String cpr) {
        StringBuilder sb = new StringBuilder("<table class=\"table\"><tr><th>Symptom</th><th>Værdi</th><th>Målt</th></tr>");
        for (JsonObject r : table(cpr, "v19/symptom_registrations").values())
            sb.append("<tr><td>").append(esc(str(r, "title"))).append("</td><td>").append(esc(str(r, "value")))
                    .append("</td><td>").append(esc(str(r, "measured_at"))).append("</td></tr>");
        return html(sb.append("</table>").toString());
    }

    /** NemID stand-in: a form for cpr and activation code; the result page defines get_patient() for the app. */
    private R nemLogin(Req q) {
        String form = "<form method=\"post\" action=\"/nemlogin/result\"><input name=\"cpr\" placeholder=\"CPR\">"
                + "<input name=\"activation_code\" placeholder=\"Kode\"><button>Log ind</button></form>";
        if (!q.path.equals("nemlogin/result")) return html(page("Log ind", form));
        Map<String, String> f = new HashMap<>();
        form(new String(q.body, U8), f);
        JsonObject login = login(f.get("cpr"), f.get("activation_code"));
        if (login == null) return html(page("Log ind", "<p>Forkert CPR eller kode</p>" + form));
        return html(page("Logget ind", "<script>function get_patient() { return '" + login.toString()
                + "'; }</script><p>Du er logget ind.</p>"));
    }

    private static boolean older(String version, String min) {
        String[] a = (version == null ? "0" : version).split("\\D+"), b = min.split("\\D+");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length && !a[i].isEmpty() ? Integer.parseInt(a[i]) : 0, y = i < b.length && !b[i].isEmpty() ? Integer.parseInt(b[i]) : 0;
            if (x != y) return x < y;
        }
        return false;
    }

    private static void form(String raw, Map<String, String> out) {
        if (raw == null) return;
        for (String kv : raw.split("&")) {
            int e = kv.indexOf('=');
            if (e > 0) out.put(URLDecoder.decode(kv.substring(0, e), U8), URLDecoder.decode(kv.substring(e + 1), U8));
        }
    }

    private static JsonElement read(File f) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), U8));
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else if (v instanceof Boolean) o.addProperty((String) kv[i], (Boolean) v);
            else o.addProperty((String) kv[i], v == null ? null : v.toString());
        }
        return o;
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
    }

    private static R json(int code, JsonElement e) {
        return new R(code, "application/json; charset=utf-8", e.toString().getBytes(U8), null);
    }

    private static R html(String s) {
        return new R(200, "text/html; charset=utf-8", s.getBytes(U8), null);
    }
}

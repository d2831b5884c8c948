/*
 * Stand-in for the app's REST backend and its content hosts, which can't be had here: a small
 * HTTP server on 127.0.0.1 that answers the ApiEndpointInterfaces paths under /api/v1/ from the
 * JSON in stubs/data (or the folder in the system property backend.data) and serves the files the
 * app downloads under /_deploy/<host folder>/<path> from stubs/data/files/<path>. Device, login,
 * purchase and credit state lives in memory for the life of the server. Point the app at it with
 * -Dbackend.host=<url()>.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendStandIn {

    /** Devices one user may have bound at once. */
    public static final int MAX_DEVICES = 2;

    private static class Device {
        String uid, token;
        boolean bound;
    }

    private final File data = new File(System.getProperty("backend.data", "stubs/data"));
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, Device> devices = new HashMap<>();  // device_id -> device
    private final Map<String, String> tokens = new HashMap<>();   // token -> UID
    private final Set<String> owned = new HashSet<>();            // "d:<device>|u:<uid> <issue folder>|SUB"
    private final Map<String, Integer> spent = new HashMap<>();   // UID -> scalare credits used

    private BackendStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public static BackendStandIn start(int port) throws IOException {
        return new BackendStandIn(port);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        BackendStandIn b = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Backend stand-in on " + b.url() + " serving " + b.data.getAbsolutePath());
    }

    private void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        byte[] out;
        int code = 200;
        String type = "application/json; charset=utf-8";
        if (path.startsWith("/_deploy/") && path.indexOf('/', 9) > 0) {
            File f = new File(data, "files/" + path.substring(path.indexOf('/', 9) + 1));
            if (f.isFile()) {
                out = Files.readAllBytes(f.toPath());
                type = f.getName().endsWith(".mp4") ? "video/mp4" : URLConnection.guessContentTypeFromName(f.getName());
            } else {
                out = "KO".getBytes(StandardCharsets.UTF_8);
                code = 404;
            }
        } else {
            Map<String, String> p = params(x);
            String auth = x.getRequestHeaders().getFirst("Authorization");
            String answer;
            try {
                answer = api(path.replaceFirst("^/api/v1/", "").split("/"), p, auth == null ? null : auth.replaceFirst("^Bearer ", ""));
            } catch (RuntimeException | IOException e) {
                answer = ko("GENERIC_ERROR", String.valueOf(e), null);
            }
            out = answer.getBytes(StandardCharsets.UTF_8);
        }
        x.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        x.sendResponseHeaders(code, out.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(out);
        }
    }

    /** Query and form fields; a body that is not a form is taken as the field "data". */
    private static Map<String, String> params(HttpExchange x) throws IOException {
        Map<String, String> p = new HashMap<>();
        String body = new String(readAll(x), StandardCharsets.UTF_8);
        String ct = x.getRequestHeaders().getFirst("Content-Type");
        boolean form = ct != null && ct.startsWith("application/x-www-form-urlencoded");
        for (String q : new String[]{x.getRequestURI().getRawQuery(), form ? body : null}) {
            if (q == null) continue;
            for (String kv : q.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
        if (!form && !body.isEmpty()) p.putIfAbsent("data", body);
        return p;
    }

    private static byte[] readAll(HttpExchange x) throws IOException {
        java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = x.getRequestBody().read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toByteArray();
    }

    private synchronized String api(String[] s, Map<String, String> p, String token) throws IOException {
        String dev = p.get("device_id");
        Device d = devices.get(dev);
        String uid = d != null && d.bound ? d.uid : tokens.get(token);
        String sub = s.length > 1 ? s[1] : "";
        switch (s[0]) {
            case "device":
                if (sub.equals("status")) return status(dev, d);
                if (sub.equals("bind")) return bind(dev, d, token);
                if (sub.equals("unbind")) return unbind(dev);
                if (sub.equals("buy")) return buy(dev, uid, p);
                break;
            case "user":
                if (sub.equals("login")) return login(dev, p.get("data"));
                break;
            case "conf":
                JsonObject services = read("services.json").getAsJsonObject();
                JsonArray list = new JsonArray();
                for (Map.Entry<String, JsonElement> e : services.entrySet()) {
                    if (sub.equals("services") || (sub.equals("service") && e.getKey().equals(s[2]))) {
                        JsonObject kd = new JsonObject();
                        kd.addProperty("name", e.getKey());
                        JsonElement v = e.getValue();
                        kd.add("url", fill(new JsonPrimitive(v.isJsonPrimitive() ? v.getAsString() : v.toString())));
                        list.add(kd);
                    }
                }
                return list.size() > 0 ? ok(list) : ko("SERVICE_NOT_FOUND", "", new JsonArray());
            case "menu":
                return with("menu", read("menu.json"));
            case "archive":
                return with("archive", read("archive.json"));
            case "newsstand":
                JsonObject n = read("newsstand.json").getAsJsonObject();
                n.addProperty("status", "OK");
                return fill(n).toString();
            case "scalare":
                return scalare(uid, p.get("data"), p.get("token"));
            case "auth":
                if (sub.equals("issue")) return authIssue(dev, uid, s[2], s[3], s[4]);
                break;
            case "timone":
                return timone(dev, uid, s[1], s[2], s[3]);
            case "enrichments":
                return enrichments(s[1], s[2], s[3], p.get("version"));
        }
        return ko("NOT_AVAILABLE", String.join("/", s), null);
    }

    private String status(String dev, Device d) throws IOException {
        JsonObject data = new JsonObject();
        boolean in = d != null && d.bound;
        JsonObject account = in ? account(d.uid) : null;
        data.addProperty("user_id", in ? d.uid : null);
        data.addProperty("username", account != null ? account.get("email").getAsString() : null);
        data.addProperty("token", in ? d.token : null);
        data.addProperty("subscribed", subscribed(dev, in ? d.uid : null));
        return ok(data);
    }

    private String login(String dev, String credentials) throws IOException {
        JsonElement info = credentials == null ? null : JsonParser.parseString(credentials);
        if (info == null || !info.isJsonObject() || !info.getAsJsonObject().has("UID")) return ko("MISSING_PARAM", "UID", null);
        String uid = info.getAsJsonObject().get("UID").getAsString();
        if (account(uid) == null) return ko("USER_LOGIN_KO_UNKNOWN_USER", uid, null);
        Device d = new Device();
        d.uid = uid;
        d.token = UUID.randomUUID().toString();
        Device old = devices.put(dev, d);
        if (old != null) tokens.remove(old.token);
        tokens.put(d.token, uid);
        JsonObject data = new JsonObject();
        data.addProperty("token", d.token);
        data.addProperty("UID", uid);
        return ok(data);
    }

    private String bind(String dev, Device d, String token) {
        String uid = tokens.get(token) != null ? tokens.get(token) : d != null ? d.uid : null;
        if (uid == null) return ko("DEVICE_BIND_KO", "DEVICE_BIND_KO_NOT_LOGGED", null);
        int count = 0;
        for (Map.Entry<String, Device> e : devices.entrySet()) {
            if (e.getValue().bound && uid.equals(e.getValue().uid) && !e.getKey().equals(dev)) count++;
        }
        if (count >= MAX_DEVICES) return ko("DEVICE_BIND_KO", "DEVICE_BIND_KO_MAX_DEVICES", null);
        if (d == null || !uid.equals(d.uid)) {
            d = new Device();
            d.uid = uid;
            d.token = token;
            devices.put(dev, d);
        }
        d.bound = true;
        return ok(new JsonObject());
    }

    private String unbind(String dev) {
        Device d = devices.remove(dev);
        if (d == null) return ko("DEVICE_UNBIND_KO", "DEVICE_NOT_FOUND", new JsonArray());
        tokens.remove(d.token);
        return ok(new JsonArray());
    }

    /** userid holds the sku, devid the purchase JSON whose productId must be that sku. */
    private String buy(String dev, String uid, Map<String, String> p) throws IOException {
        String sku = p.get("userid");
        JsonElement purchase = p.get("devid") == null ? null : JsonParser.parseString(p.get("devid"));
        if (sku == null || purchase == null || !purchase.isJsonObject() || !sku.equals(str(purchase.getAsJsonObject(), "productId"))) {
            return ko("DEVICE_BUY_KO", "DEVICE_BUY_KO_INVALID_PURCHASE", null);
        }
        for (File f : issueFolders()) {
            for (JsonElement offer : offers(f)) {
                if (sku.equals(str(offer.getAsJsonObject(), "marketplace_code"))) {
                    String what = offer.getAsJsonObject().get("buytype_id").getAsInt() == 2 ? key(f) : "SUB";
                    owned.add("d:" + dev + " " + what);
                    if (uid != null) owned.add("u:" + uid + " " + what);
                    return ok(new JsonObject());
                }
            }
        }
        return ko("DEVICE_BUY_KO", "DEVICE_BUY_KO_UNKNOWN_SKU", null);
    }

    /** packageId and scalareId name the scalare offer of one issue; a credit of the user buys it. */
    private String scalare(String uid, String packageId, String scalareId) throws IOException {
        JsonObject account = uid == null ? null : account(uid);
        if (account == null) return ko("SCALARE_KO", "SCALARE_KO_NO_USER", null);
        for (File f : issueFolders()) {
            JsonObject pw = readIf(new File(f, "paywall.json"));
            if (pw == null) continue;
            for (JsonElement o : pw.getAsJsonArray("paywall_object")) {
                JsonObject sc = o.getAsJsonObject().getAsJsonObject("scalare");
                if (sc == null || !String.valueOf(packageId).equals(str(sc, "packageid")) || !String.valueOf(scalareId).equals(str(sc, "id"))) continue;
                int available = (account.has("scalare") ? account.get("scalare").getAsInt() : 0) - spent.getOrDefault(uid, 0);
                if (available <= 0) return ko("SCALARE_KO", "SCALARE_KO_NONE_AVAILABLE", null);
                spent.merge(uid, 1, Integer::sum);
                owned.add("u:" + uid + " " + key(f));
                JsonObject data = new JsonObject(), pkg = new JsonObject(), left = new JsonObject();
                pkg.addProperty("package_id", packageId);
                left.addProperty("available", available - 1);
                data.add("user_package", pkg);
                data.add("scalare", left);
                return ok(data);
            }
        }
        return ko("SCALARE_KO", "SCALARE_KO_UNKNOWN_OFFER", null);
    }

    private String authIssue(String dev, String uid, String n, String e, String i) throws IOException {
        File f = folder(n, e, i);
        if (!f.isDirectory()) return ko("DEVICE_AUTH_ISSUE_KO_NO_EDITION", "Edizione non disponibile", null);
        if (access(dev, uid, f, n, e, i)) return ok(new JsonObject());
        JsonObject pw = readIf(new File(f, "paywall.json"));
        if (pw == null) pw = JsonParser.parseString("{\"paywall_object\":[]}").getAsJsonObject();
        return ko("DEVICE_AUTH_ISSUE_KO_NO_ACCESS", "", pw);
    }

    private String timone(String dev, String uid, String n, String e, String i) throws IOException {
        File f = folder(n, e, i);
        if (!f.isDirectory()) return ko("TIMONE_KO", "TIMONE_KO_NO_PREVIOUS_PAGES", null);
        if (!access(dev, uid, f, n, e, i)) return ko("TIMONE_KO", "AUTH_FOR_ISSUE_KO_NO_AUTH", null);
        JsonObject r = envelope("OK", "OK", "", null);
        r.add("timone", readIf(new File(f, "timone.json")));
        return r.toString();
    }

    private String enrichments(String n, String e, String i, String version) throws IOException {
        File f = folder(n, e, i);
        JsonObject timone = readIf(new File(f, "timone.json"));
        boolean found = timone != null && (version == null || version.equals(str(timone, "version")));
        JsonObject r = found ? envelope("OK", "OK", "", null) : envelope("KO", "ENRICHMENTS_KO", "ENRICHMENTS_KO_NO_VERSION", null);
        r.add("enrichment", found ? fill(read("issues/" + key(f) + "/enrichments.json")) : new JsonArray());
        return r.toString();
    }

    private boolean access(String dev, String uid, File f, String n, String e, String i) throws IOException {
        return free(n, e, i) || owned.contains("d:" + dev + " " + key(f)) || (uid != null && owned.contains("u:" + uid + " " + key(f)))
                || subscribed(dev, uid);
    }

    private boolean subscribed(String dev, String uid) throws IOException {
        JsonObject account = uid == null ? null : account(uid);
        return owned.contains("d:" + dev + " SUB") || (account != null && (owned.contains("u:" + uid + " SUB")
                || (account.has("subscribed") && account.get("subscribed").getAsBoolean())));
    }

    /** Free issues are the ones listed under free_issues in newsstand.json. */
    private boolean free(String n, String e, String i) throws IOException {
        for (JsonElement item : read("newsstand.json").getAsJsonObject().getAsJsonArray("free_issues")) {
            for (JsonElement ed : item.getAsJsonObject().getAsJsonArray("editions")) {
                JsonObject o = ed.getAsJsonObject();
                if (!n.equals(str(o, "newspaper")) || !e.equals(str(o, "edition"))) continue;
                for (JsonElement is : o.getAsJsonArray("issues")) if (i.equals(str(is.getAsJsonObject(), "issue"))) return true;
            }
        }
        return false;
    }

    private JsonObject account(String uid) throws IOException {
        for (JsonElement a : read("accounts.json").getAsJsonArray()) {
            if (uid.equals(str(a.getAsJsonObject(), "UID"))) return a.getAsJsonObject();
        }
        return null;
    }

    private JsonArray offers(File issue) throws IOException {
        JsonArray all = new JsonArray();
        JsonObject pw = readIf(new File(issue, "paywall.json"));
        if (pw != null) for (JsonElement o : pw.getAsJsonArray("paywall_object")) all.addAll(o.getAsJsonObject().getAsJsonArray("paywall"));
        return all;
    }

    /** Issue folders data/issues/<newspaper>/<issue>/<edition>, the same order as in data/files. */
    private File folder(String n, String e, String i) {
        return new File(data, "issues/" + n + "/" + i + "/" + e);
    }

    private String key(File issue) {
        return issue.getParentFile().getParentFile().getName() + "/" + issue.getParentFile().getName() + "/" + issue.getName();
    }

    private Iterable<File> issueFolders() {
        java.util.List<File> l = new java.util.ArrayList<>();
        for (File n : list(new File(data, "issues"))) for (File i : list(n)) for (File e : list(i)) l.add(e);
        return l;
    }

    private static File[] list(File f) {
        File[] l = f.listFiles(File::isDirectory);
        return l == null ? new File[0] : l;
    }

    private JsonElement read(String rel) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(data, rel).toPath()), StandardCharsets.UTF_8));
    }

    private static JsonObject readIf(File f) throws IOException {
        return f.isFile() ? JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject() : null;
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
    }

    /** Paths in the data that start with /_deploy/ become URLs on this server. */
    private JsonElement fill(JsonElement e) {
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("/_deploy/")) {
            return new JsonPrimitive(url() + e.getAsString());
        }
        if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int k = 0; k < a.size(); k++) a.set(k, fill(a.get(k)));
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) m.setValue(fill(m.getValue()));
        }
        return e;
    }

    private String with(String key, JsonElement value) {
        JsonObject r = envelope("OK", "OK", "", null);
        r.add(key, fill(value));
        return r.toString();
    }

    private static String ok(JsonElement data) {
        return envelope("OK", "OK", "", data).toString();
    }

    private static String ko(String code, String msg, JsonElement data) {
        return envelope("KO", code, msg, data).toString();
    }

    private static JsonObject envelope(String status, String code, String msg, JsonElement data) {
        JsonObject r = new JsonObject(), result = new JsonObject();
        result.addProperty("code", code);
        result.addProperty("msg", msg);
        if (data != null) result.add("data", data);
        r.addProperty("status", status);
        r.add("result", result);
        return r;
    }
}

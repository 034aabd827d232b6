/*
 * Stand-in for the app's backend server, for local runs and tests (the real server cannot be had).
 *
 * One HTTPS listener on port 9710 where the hosts file puts appstore.example, 127.0.0.1 in stubs/hosts (key:
 * stubs/server/stub-keystore.p12, password "stubpass"), serves
 *  - POST /ms/services: the JSON envelope of every transaction (FTransCode selects it), as the app's callers use it;
 *  - GET  /apps/<appId>/<file>, /img/<file>, /web/<file>: static files from stubs/server/data/files/.
 * The host names appstore.example, services.example and server.example reach it through
 * -Djdk.net.hosts.file=stubs/hosts. State (devices, users, tokens, codes, messages, feedback, download notices)
 * is kept in memory, seeded from the JSON files in stubs/server/data/. Verification codes are "sent" by printing
 * them: "[stub-sms] <phone> <innerTransCode> code=<code>".
 *
 * The public static methods always act on the copy of this class loaded by the system class loader when there is
 * one, so a server started from one class loader (for example a Robolectric sandbox) is seen from all others.
 * Stubs directory: -Dstubserver.home=<dir holding data/ and stub-keystore.p12>, else stubs/server found by walking
 * up from the working directory or from this class's location.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;

import javax.net.ssl.*;

import org.json.JSONArray;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class StubServer {
    /** Listens where the hosts file (-Djdk.net.hosts.file) puts the app's host names: 127.0.0.1 in stubs/hosts. */
    public static final String HOST = "appstore.example";
    public static final int PORT = 9710;
    /** MaxNoticeNo meaning "nothing received yet". */
    static final String SENTINEL = "999999999999999999";
    private static final char[] KEY_PASS = "stubpass".toCharArray();
    private static final SecureRandom RND = new SecureRandom();

    private static HttpsServer server;
    private static Path home;
    private static JSONObject config;                                    // ConfigInfo key -> value
    private static JSONObject districts;                                 // Baidu code -> {Dist_P, Dist_C, CityName}
    private static final List<JSONObject> apps = new ArrayList<>();
    private static final List<JSONObject> messages = new ArrayList<>();   // ascending MsgID
    private static final List<JSONObject> actions = new ArrayList<>();
    private static final Map<String, JSONObject> users = new LinkedHashMap<>(); // phone -> user (with Passwd)
    private static final Map<String, String> tokens = new HashMap<>();   // token -> Uid
    private static final Map<String, String> devices = new HashMap<>();  // SID -> DeviceID
    private static final Map<String, String> codes = new HashMap<>();    // phone/innerTransCode -> unused code
    private static final Map<String, String> lastCodes = new HashMap<>(); // phone/innerTransCode -> last issued
    private static final List<String> feedback = new ArrayList<>();
    private static final List<String> downloadNotices = new ArrayList<>();
    private static long nextUid = 100001;
    private static long nextDevice = 1;
    private static KeyManager[] keyManagers;
    private static final Map<Provider, SSLContext> tlsByProvider = new HashMap<>();

    private StubServer() {
    }

    /** A business failure: HTTP 200 with FResult != "00" and a text for the user. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;

        Fail(String code, String desc) {
            super(desc);
            this.code = code;
        }
    }

    // ---------------------------------------------------------------- public API (launcher, tests)

    public static void main(String[] args) throws Exception {
        start();
        if (server == null) {
            System.err.println("[stub] port " + PORT + " is taken; not serving");
            System.exit(1);
        }
        Thread.currentThread().join();
    }

    /** Starts the server once per JVM; returns quietly if it already runs or port 9710 is taken. */
    public static synchronized void start() {
        Method m = home("start");
        if (m != null) {
            call(m);
            return;
        }
        if (server != null) return;
        try {
            load();
            HttpsServer s;
            try {
                s = HttpsServer.create(new InetSocketAddress(java.net.InetAddress.getByName(HOST), PORT), 0);
            } catch (BindException e) {
                System.out.println("[stub] 127.0.0.1:" + PORT + " already in use; using the server there");
                return;
            }
            s.setHttpsConfigurator(new HttpsConfigurator(tls()) {
                // Leaving this body empty keeps each engine's own protocol and cipher defaults.
                // HttpsConfigurator's own configure would instead set the context's default
                // SSLParameters on every connection.
                @Override
                public void configure(HttpsParameters params) {
                    // the engine's own defaults, whichever provider made it
                }
            });
            s.createContext("/", StubServer::handle);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            // The dispatcher thread inherits the daemon flag of the thread that starts it: a daemon, so the
            // server never keeps a test JVM alive.
            Thread starter = new Thread(s::start, "stub-server-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
            System.out.println("[stub] listening on https://" + HOST + ":" + PORT + " (data " + home + ")");
        } catch (Exception e) {
            throw new IllegalStateException("stub server failed to start", e);
        }
    }

    /** The last verification code issued for (phone, "601001" or "601005"), used or not; null if none. */
    public static String lastCode(String phoneNo, String innerTransCode) {
        Method m = home("lastCode", String.class, String.class);
        if (m != null) return (String) call(m, phoneNo, innerTransCode);
        synchronized (StubServer.class) {
            return lastCodes.get(phoneNo + "/" + innerTransCode);
        }
    }

    /** Feedback kept by 601010, oldest first, each as JSON text {Uid, Contact, Content, Time}. */
    @SuppressWarnings("unchecked")
    public static List<String> feedback() {
        Method m = home("feedback");
        if (m != null) return (List<String>) call(m);
        synchronized (StubServer.class) {
            return new ArrayList<>(feedback);
        }
    }

    /** Number of 603506 download notices received. */
    public static int downloadNoticeCount() {
        Method m = home("downloadNoticeCount");
        if (m != null) return (Integer) call(m);
        synchronized (StubServer.class) {
            return downloadNotices.size();
        }
    }

    /**
     * Adds a message for 601032 and returns its MsgID (the next id, newer than all others). The JSON text needs
     * MsgType and MsgContent (a string or a JSON object) and, by type, ScopeType + PosCode (default "1"/"999999")
     * or, for MsgType "2", ToPhone (the addressee's phone). Title, CTime, AppName (default: the AppTitle of app
     * 10001, which makes the app store the message), SubMsgType, InValidTime, FromUid, FromUser get defaults.
     */
    public static String addMessage(String messageJson) {
        Method m = home("addMessage", String.class);
        if (m != null) return (String) call(m, messageJson);
        synchronized (StubServer.class) {
            try {
                load();
                JSONObject msg = new JSONObject(messageJson);
                if (str(msg, "MsgType").isEmpty()) throw new IllegalArgumentException("MsgType missing");
                String last = messages.isEmpty() ? "0" : messages.get(messages.size() - 1).getString("MsgID");
                msg.put("MsgID", String.format("%018d", new BigInteger(last).add(BigInteger.ONE)));
                if (!"2".equals(msg.optString("MsgType"))) {
                    putIfAbsent(msg, "ScopeType", "1");
                    putIfAbsent(msg, "PosCode", "999999");
                }
                String[][] defaults = {{"SubMsgType", "1"}, {"Title", ""}, {"CTime", now()},
                    {"InValidTime", "2099-12-31 23:59:59"}, {"AppName", app("10001").optString("AppTitle")},
                    {"FromUid", "0"}, {"FromUser", "中国邮政"}};
                for (String[] d : defaults) putIfAbsent(msg, d[0], d[1]);
                messages.add(msg);
                return msg.getString("MsgID");
            } catch (Exception e) {
                throw new IllegalArgumentException("bad message: " + messageJson, e);
            }
        }
    }

    /** Puts an entry (keys as in data/apps.json) into the catalogue, in place of the one with the same AppID. */
    public static void putApp(String appJson) {
        Method m = home("putApp", String.class);
        if (m != null) {
            call(m, appJson);
            return;
        }
        synchronized (StubServer.class) {
            try {
                load();
                JSONObject app = new JSONObject(appJson);
                JSONObject old = app(app.getString("AppID"));
                apps.add(old == null ? apps.size() : apps.indexOf(old), app);
                apps.remove(old);
            } catch (Exception e) {
                throw new IllegalArgumentException("bad app: " + appJson, e);
            }
        }
    }

    /** Takes the app with this AppID out of the catalogue; returns its entry (JSON text), or null. */
    public static String removeApp(String appId) {
        Method m = home("removeApp", String.class);
        if (m != null) return (String) call(m, appId);
        synchronized (StubServer.class) {
            try {
                load();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            JSONObject old = app(appId);
            apps.remove(old);
            return old == null ? null : old.toString();
        }
    }

    /** The method of the system class loader's copy of this class, or null when this class is that copy. */
    private static Method home(String name, Class<?>... types) {
        try {
            Class<?> c = Class.forName(StubServer.class.getName(), true, ClassLoader.getSystemClassLoader());
            return c == StubServer.class ? null : c.getMethod(name, types);
        } catch (ReflectiveOperationException | LinkageError e) {
            return null;
        }
    }

    private static Object call(Method m, Object... args) {
        try {
            return m.invoke(null, args);
        } catch (InvocationTargetException e) {
            Throwable c = e.getCause();
            throw c instanceof RuntimeException ? (RuntimeException) c : new IllegalStateException(c);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- set-up

    private static synchronized void load() throws Exception {
        if (config != null) return;
        home = findHome();
        config = readJson("config.json").getJSONObject("ConfigInfo");
        districts = readJson("districts.json").getJSONObject("Baidu");
        addAll(apps, readJson("apps.json").getJSONArray("apps"));
        addAll(actions, readJson("actions.json").getJSONArray("actions"));
        addAll(messages, readJson("messages.json").getJSONArray("messages"));
        messages.sort((a, b) -> compareIds(a.optString("MsgID"), b.optString("MsgID")));
        List<JSONObject> seeded = new ArrayList<>();
        addAll(seeded, readJson("users.json").getJSONArray("users"));
        for (JSONObject u : seeded) {
            users.put(u.getString("PhoneNo"), u);
            nextUid = Math.max(nextUid, Long.parseLong(u.getString("Uid")) + 1);
        }
    }

    private static Path findHome() {
        String prop = System.getProperty("stubserver.home");
        if (prop != null) return Paths.get(prop).toAbsolutePath();
        List<Path> starts = new ArrayList<>(List.of(Paths.get("").toAbsolutePath()));
        try {
            starts.add(Paths.get(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        } catch (Exception | LinkageError ignored) {
            // no code source: the working directory must do
        }
        for (Path p : starts) {
            for (; p != null; p = p.getParent()) {
                if (Files.isRegularFile(p.resolve("stubs/server/data/config.json"))) return p.resolve("stubs/server");
            }
        }
        throw new IllegalStateException("stubs/server/data not found; set -Dstubserver.home=<path to stubs/server>");
    }

    private static JSONObject readJson(String name) throws Exception {
        return new JSONObject(Files.readString(home.resolve("data").resolve(name), UTF_8));
    }

    private static void addAll(List<JSONObject> to, JSONArray from) throws Exception {
        for (int i = 0; i < from.length(); i++) to.add(from.getJSONObject(i));
    }

    /**
     * TLS for the listener. Each connection gets an engine of the JVM's default TLS provider at that moment: the
     * JDK's, or Conscrypt once Robolectric has put it first (the JDK's server side then fails its key exchange).
     */
    private static SSLContext tls() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(home.resolve("stub-keystore.p12"))) {
            ks.load(in, KEY_PASS);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, KEY_PASS);
        keyManagers = kmf.getKeyManagers();
        // Runs the JDK TLS classes' static set-up now, while the JDK's own providers still serve it.
        tlsNow().createSSLEngine();
        SSLContextSpi spi = new SSLContextSpi() { // hands every call on to tlsNow()
            // Unlike an ordinary SSLContext, arguments passed to init are ignored. Every delegate
            // made in tlsNow() is set up only with the keystore's key managers and the default
            // trust managers and random source.
            protected void engineInit(KeyManager[] km, TrustManager[] tm, SecureRandom sr) { }
            protected SSLSocketFactory engineGetSocketFactory() { return tlsNow().getSocketFactory(); }
            protected SSLServerSocketFactory engineGetServerSocketFactory() { return tlsNow().getServerSocketFactory(); }
            protected SSLEngine engineCreateSSLEngine() { return tlsNow().createSSLEngine(); }
            protected SSLEngine engineCreateSSLEngine(String host, int port) { return tlsNow().createSSLEngine(host, port); }
            protected SSLSessionContext engineGetServerSessionContext() { return tlsNow().getServerSessionContext(); }
            protected SSLSessionContext engineGetClientSessionContext() { return tlsNow().getClientSessionContext(); }
        };
        return new SSLContext(spi, tlsNow().getProvider(), "TLS") {
        };
    }

    private static SSLContext tlsNow() {
        synchronized (tlsByProvider) {
            try {
                Provider p = SSLContext.getInstance("TLS").getProvider();
                SSLContext ctx = tlsByProvider.get(p);
                if (ctx == null) {
                    ctx = SSLContext.getInstance("TLS", p);
                    ctx.init(keyManagers, null, null);
                    tlsByProvider.put(p, ctx);
                }
                return ctx;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    // ---------------------------------------------------------------- HTTP

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            if (path.equals("/ms/services") || path.startsWith("/ms/services/")) {
                if (!"POST".equals(method)) {
                    send(ex, 405, "text/plain; charset=utf-8", "POST only".getBytes(UTF_8), false);
                    return;
                }
                String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
                send(ex, 200, "application/json; charset=utf-8", transact(body).getBytes(UTF_8), false);
            } else if ("GET".equals(method) || "HEAD".equals(method)) {
                serveFile(ex, path, "HEAD".equals(method));
            } else {
                send(ex, 405, "text/plain; charset=utf-8", "method not allowed".getBytes(UTF_8), false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(UTF_8), false);
        } finally {
            ex.close();
        }
    }

    private static void serveFile(HttpExchange ex, String path, boolean headOnly) throws IOException {
        Path root = home.resolve("data/files").normalize();
        Path file = root.resolve(path.replaceFirst("^/+", "")).normalize();
        boolean found = file.startsWith(root) && Files.isRegularFile(file);
        System.out.println("[stub] GET " + path + " -> " + (found ? 200 : 404));
        if (!found) {
            send(ex, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(UTF_8), headOnly);
            return;
        }
        String name = file.getFileName().toString();
        String type = name.endsWith(".png") ? "image/png"
                : name.endsWith(".apk") ? "application/vnd.android.package-archive"
                : name.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(file), headOnly);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body, boolean headOnly)
            throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (headOnly) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // ---------------------------------------------------------------- transactions

    /** One request envelope in, one reply envelope out (both JSON text). */
    static synchronized String transact(String body) throws Exception {
        String result = "00";
        String desc = "交易成功";
        JSONObject response = null;
        String tc = "?";
        try {
            JSONObject env;
            JSONObject rq;
            try {
                env = new JSONObject(body);
                Object r = env.opt("FRequest");
                rq = r instanceof JSONObject ? (JSONObject) r
                        : r == null || r == JSONObject.NULL || r.toString().isBlank() ? new JSONObject()
                        : new JSONObject(r.toString());
            } catch (Exception e) {
                throw new Fail("98", "请求报文格式错误");
            }
            tc = str(env, "FTransCode");
            String token = str(env, "FToken");
            switch (tc) {
                case "601202": response = configInit(rq); break;
                case "601201": response = appVersion(rq); break;
                case "601350": response = appList(); break;
                case "601032": response = pullMessages(rq); break;
                case "603505": response = promotions(rq); break;
                case "601101": response = issueCode(rq); break;
                case "601001": response = register(rq); break;
                case "601002": response = login(rq); break;
                case "601015": response = userInfo(rq); break;
                case "601004": response = changeUserInfo(rq, token); break;
                case "601003": response = changePassword(rq, token); break;
                case "601005": response = resetPassword(rq); break;
                case "601010": response = keepFeedback(rq, token); break;
                case "601011": response = logout(rq); break;
                case "603506": response = downloadNotice(rq, str(env, "FDeviceID")); break;
                case "603502": response = district(rq); break;
                case "601020": response = configGet(rq); break;
                default: throw new Fail("99", "不支持的交易码[" + tc + "]");
            }
        } catch (Fail f) {
            result = f.code;
            desc = f.getMessage();
            response = null;
        }
        System.out.println("[stub] " + tc + " -> " + result + ("00".equals(result) ? "" : " " + desc));
        JSONObject reply = new JSONObject().put("FResult", result).put("FResultDesc", desc)
                .put("FCompressed", "0").put("FMsgFormat", "1");
        if (response != null) reply.put("FResponse", response.toString());
        return reply.toString();
    }

    // 601202: a DeviceID per SID, and the config keys.
    private static JSONObject configInit(JSONObject rq) throws Exception {
        String sid = str(rq, "SID");
        String id = devices.get(sid);
        if (id == null) {
            id = String.format("DEV%012d", nextDevice++);
            if (!sid.isEmpty()) devices.put(sid, id);
        }
        return new JSONObject().put("DeviceID", id).put("ConfigInfo", new JSONObject(config.toString()));
    }

    // 601201: the entries for the AppIDs asked for.
    private static JSONObject appVersion(JSONObject rq) throws Exception {
        JSONArray out = new JSONArray();
        JSONArray asked = rq.optJSONArray("TableData");
        for (int i = 0; asked != null && i < asked.length(); i++) {
            JSONObject a = app(str(asked.optJSONObject(i), "AppID"));
            if (a != null) out.put(appView(a, false));
        }
        if (out.length() == 0) throw new Fail("01", "未找到应用版本信息");
        return new JSONObject().put("TableData", out);
    }

    // 601350: the whole catalogue.
    private static JSONObject appList() throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject a : apps) out.put(appView(a, true));
        return new JSONObject().put("TableData", out);
    }

    private static JSONObject app(String id) {
        for (JSONObject a : apps) {
            if (a.optString("AppID").equals(id)) return a;
        }
        return null;
    }

    /** A catalogue entry under the keys of 601350 (list) or 601201; file names become URLs under the base. */
    private static JSONObject appView(JSONObject a, boolean list) throws Exception {
        JSONObject o = new JSONObject(a.toString());
        String apk = (String) o.remove("Apk");
        String icon = (String) o.remove("Icon");
        String base = config.getString("CONF_URL_WEB_APP_DOWNLOAD_BASEURL") + a.getString("AppID") + "/";
        if (list) {
            o.put("ServiceId", o.remove("AppID")).put("DownloadUrl", base + apk).put("AppIcon", icon);
        } else {
            o.remove("DefaultIndex");
            o.remove("Signature");
            o.put("AppURI", base + apk).put("IconName", icon);
        }
        return o.put("IconUri", base + icon);
    }

    // 601032: one array per request entry, in request order.
    private static JSONObject pullMessages(JSONObject rq) throws Exception {
        String phone = str(rq, "PhoneNo");
        JSONArray asked = rq.optJSONArray("TableData");
        JSONArray out = new JSONArray();
        for (int i = 0; asked != null && i < asked.length(); i++) {
            JSONObject e = asked.optJSONObject(i);
            out.put(selectMessages(e == null ? new JSONObject() : e, phone));
        }
        return new JSONObject().put("TableData", out);
    }

    /** Messages of the entry's type and scope newer than MaxNoticeNo (any, for the sentinel), newest |Limit|. */
    private static JSONArray selectMessages(JSONObject e, String phone) throws Exception {
        String type = str(e, "MsgType");
        String max = str(e, "MaxNoticeNo");
        boolean fromNewest = max.isEmpty() || SENTINEL.equals(max);
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject m : messages) {
            boolean mine = "2".equals(type) ? addressedTo(m, phone)
                    : str(e, "ScopeType").equals(m.optString("ScopeType"))
                    && str(e, "PosCode").equals(m.optString("PosCode"));
            boolean newer = fromNewest || compareIds(m.getString("MsgID"), max) > 0;
            if (type.equals(m.optString("MsgType")) && mine && newer) hits.add(m);
        }
        try {
            int limit = Math.abs(Integer.parseInt(str(e, "Limit")));
            if (hits.size() > limit) hits = hits.subList(hits.size() - limit, hits.size());
        } catch (NumberFormatException noLimit) {
            // no (usable) Limit: all of them
        }
        JSONArray out = new JSONArray();
        for (int i = hits.size() - 1; i >= 0; i--) { // newest first
            JSONObject m = hits.get(i);
            JSONObject w = new JSONObject();
            for (String k : new String[] {"MsgID", "MsgType", "SubMsgType", "Title", "CTime", "InValidTime", "AppName",
                    "FromUid", "FromUser"}) {
                w.put(k, m.optString(k));
            }
            out.put(w.put("MsgContent", m.isNull("MsgContent") ? "" : m.get("MsgContent").toString()));
        }
        return out;
    }

    /** MsgType 2 goes to ToPhone; the request's PhoneNo may be that phone or the user's Uid. */
    private static boolean addressedTo(JSONObject m, String phoneOrUid) {
        String to = m.optString("ToPhone");
        if (phoneOrUid.isEmpty() || to.isEmpty()) return false;
        JSONObject u = users.get(to);
        return to.equals(phoneOrUid) || u != null && u.optString("Uid").equals(phoneOrUid);
    }

    private static int compareIds(String a, String b) {
        try {
            return new BigInteger(a).compareTo(new BigInteger(b));
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }

    // 603505: the district's promotions, then the nationwide ones ("999999").
    private static JSONObject promotions(JSONObject rq) throws Exception {
        String district = str(rq, "DistrictCode");
        List<String> wanted = district.isEmpty() || district.equals("999999") ? List.of("999999")
                : List.of(district, "999999");
        JSONArray out = new JSONArray();
        for (String want : wanted) {
            for (JSONObject a : actions) {
                if (!want.equals(a.optString("DistrictCode"))) continue;
                JSONObject o = new JSONObject(a.toString());
                o.remove("DistrictCode");
                out.put(o);
            }
        }
        return new JSONObject().put("TableData", out);
    }

    // 601101: a new code for (phone, 601001|601005), replacing any earlier one.
    private static JSONObject issueCode(JSONObject rq) throws Exception {
        String phone = phone(rq);
        String inner = str(rq, "InnerTransCode");
        if (!inner.equals("601001") && !inner.equals("601005")) throw new Fail("06", "不支持的验证码业务类型");
        if (inner.equals("601001") && users.containsKey(phone)) throw new Fail("06", "该手机号已注册");
        if (inner.equals("601005") && !users.containsKey(phone)) throw new Fail("06", "该手机号尚未注册");
        String code = String.format("%06d", RND.nextInt(1000000));
        codes.put(phone + "/" + inner, code);
        lastCodes.put(phone + "/" + inner, code);
        System.out.println("[stub-sms] " + phone + " " + inner + " code=" + code);
        return new JSONObject();
    }

    /** Checks CheckCode against the unused code for (phone, inner); the caller consumes it on success. */
    private static void checkCode(String phone, String inner, String given) {
        String code = codes.get(phone + "/" + inner);
        if (code == null || !code.equals(given)) throw new Fail("07", "验证码错误或已失效");
    }

    // 601001
    private static JSONObject register(JSONObject rq) throws Exception {
        String phone = phone(rq);
        checkCode(phone, "601001", str(rq, "CheckCode"));
        if (users.containsKey(phone)) throw new Fail("07", "该手机号已注册");
        String passwd = password(str(rq, "Passwd"));
        String serviceNo = str(rq, "ServiceNo").trim();
        if (serviceNo.isEmpty()) throw new Fail("07", "业务受理号不能为空");
        JSONObject u = new JSONObject().put("Uid", String.valueOf(nextUid++)).put("Guid", UUID.randomUUID().toString())
                .put("PhoneNo", phone).put("Passwd", passwd).put("ServiceNo", serviceNo);
        for (String k : new String[] {"NickName", "UserName", "Email", "Address", "IdcardNo"}) u.put(k, "");
        users.put(phone, u.put("Sex", "0").put("LvId", "1").put("Mp", "0").put("Role", "1"));
        codes.remove(phone + "/601001");
        return new JSONObject();
    }

    // 601002: a new token.
    private static JSONObject login(JSONObject rq) throws Exception {
        JSONObject u = users.get(str(rq, "PhoneNo"));
        if (u == null) throw new Fail("02", "该手机号尚未注册");
        if (!u.getString("Passwd").equals(str(rq, "Passwd"))) throw new Fail("02", "密码错误");
        String token = hex(16);
        String uid = u.getString("Uid");
        String guid = u.getString("Guid");
        tokens.put(token, uid);
        JSONObject info = new JSONObject().put("Uid", uid).put("ul_uid", "UL" + uid).put("Uul_tokenid", hex(8))
                .put("Guid", guid).put("DesGUid", Base64.getEncoder().encodeToString(guid.getBytes(UTF_8)));
        return new JSONObject().put("Token", token).put("UserInfo", info);
    }

    // 601015: the profile of Uid (of PhoneNo if no Uid); no token needed.
    private static JSONObject userInfo(JSONObject rq) throws Exception {
        String uid = str(rq, "Uid");
        JSONObject u = uid.isEmpty() ? users.get(str(rq, "PhoneNo")) : byUid(uid);
        if (u == null) throw new Fail("03", "用户不存在");
        JSONObject p = new JSONObject(u.toString());
        p.remove("Passwd");
        return p;
    }

    // 601004: one field of the profile.
    private static JSONObject changeUserInfo(JSONObject rq, String token) throws Exception {
        JSONObject u = loggedIn(token, str(rq, "UID"));
        Object[][] fields = {{"NickName", 12, "昵称"}, {"UserName", 35, "姓名"}, {"Address", 180, "地址"},
            {"Email", 60, "邮箱"}};
        boolean changed = false;
        for (Object[] f : fields) {
            String key = (String) f[0];
            if (!rq.has(key)) continue;
            if (str(rq, key).length() > (Integer) f[1]) throw new Fail("04", f[2] + "不能超过" + f[1] + "个字");
            u.put(key, str(rq, key));
            changed = true;
        }
        if (rq.has("Sex")) {
            if (!str(rq, "Sex").matches("[12]")) throw new Fail("04", "性别取值不正确");
            u.put("Sex", str(rq, "Sex"));
            changed = true;
        }
        if (!changed) throw new Fail("04", "没有要修改的信息");
        return new JSONObject();
    }

    // 601003
    private static JSONObject changePassword(JSONObject rq, String token) throws Exception {
        JSONObject u = loggedIn(token, str(rq, "Uid"));
        if (!u.getString("Passwd").equals(str(rq, "OldPasswd"))) throw new Fail("05", "原密码错误");
        u.put("Passwd", password(str(rq, "NewPasswd")));
        return new JSONObject();
    }

    // 601005
    private static JSONObject resetPassword(JSONObject rq) throws Exception {
        String phone = phone(rq);
        JSONObject u = users.get(phone);
        if (u == null) throw new Fail("07", "该手机号尚未注册");
        checkCode(phone, "601005", str(rq, "CheckCode"));
        u.put("Passwd", password(str(rq, "NewPasswd")));
        codes.remove(phone + "/601005");
        return new JSONObject();
    }

    // 601010
    private static JSONObject keepFeedback(JSONObject rq, String token) throws Exception {
        JSONObject u = loggedIn(token, str(rq, "Uid"));
        if (str(rq, "Content").isBlank()) throw new Fail("08", "反馈内容不能为空");
        feedback.add(new JSONObject().put("Uid", u.getString("Uid")).put("Contact", str(rq, "Contact"))
                .put("Content", str(rq, "Content")).put("Time", now()).toString());
        return new JSONObject();
    }

    // 601011: the token in the body stops working.
    private static JSONObject logout(JSONObject rq) {
        tokens.remove(str(rq, "Token"));
        return new JSONObject();
    }

    // 603506
    private static JSONObject downloadNotice(JSONObject rq, String deviceId) throws Exception {
        JSONObject n = new JSONObject(rq.toString()).put("FDeviceID", deviceId).put("Time", now());
        downloadNotices.add(n.toString());
        System.out.println("[stub] download notice #" + downloadNotices.size() + " " + n);
        return new JSONObject();
    }

    // 603502: Baidu city code -> standard province and city codes.
    private static JSONObject district(JSONObject rq) throws Exception {
        if (!"Baidu".equalsIgnoreCase(str(rq, "Type"))) throw new Fail("09", "不支持的区划编码类型");
        JSONObject d = districts.optJSONObject(str(rq, "Code"));
        if (d == null) throw new Fail("09", "未找到该城市对应的行政区划");
        return new JSONObject(d.toString());
    }

    // 601020: the current value of each known key asked.
    private static JSONObject configGet(JSONObject rq) throws Exception {
        JSONArray asked = rq.optJSONArray("TableData");
        JSONArray out = new JSONArray();
        for (int i = 0; asked != null && i < asked.length(); i++) {
            String key = str(asked.optJSONObject(i), "ParamKey");
            if (config.has(key)) {
                out.put(new JSONObject().put("ParamKey", key).put("ParamValue", config.getString(key)));
            }
        }
        return new JSONObject().put("TableData", out);
    }

    // ---------------------------------------------------------------- helpers

    /** The user of a valid token; the Uid in the request, when given, must be that user's. */
    private static JSONObject loggedIn(String token, String uid) {
        String tokenUid = tokens.get(token);
        if (tokenUid == null || !uid.isEmpty() && !uid.equals(tokenUid)) {
            throw new Fail("10", "登录已失效，请重新登录");
        }
        return byUid(tokenUid);
    }

    private static JSONObject byUid(String uid) {
        for (JSONObject u : users.values()) {
            if (u.optString("Uid").equals(uid)) return u;
        }
        return null;
    }

    private static String phone(JSONObject rq) {
        String phone = str(rq, "PhoneNo");
        if (!phone.matches("1\\d{10}")) throw new Fail("11", "手机号码格式不正确");
        return phone;
    }

    private static String password(String p) {
        if (p.length() < 6 || p.length() > 16) throw new Fail("12", "密码长度应为6-16位");
        return p;
    }

    /** The text of a field; "" when missing or JSON null. */
    private static String str(JSONObject o, String key) {
        return o == null || o.isNull(key) ? "" : o.optString(key);
    }

    private static void putIfAbsent(JSONObject o, String key, String value) throws Exception {
        if (o.isNull(key)) o.put(key, value);
    }

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RND.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}

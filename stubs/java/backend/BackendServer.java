package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A replacement of the maker's servers (account/passport, pay, area, company, upload token and upload,
 * captcha, SMS, RSA key, React Native bundles) for this machine: none of them can be had, so this one
 * small HTTP server answers the endpoints that the app's jobs call, with real work and its state in
 * memory. It listens on 127.0.0.1 only.
 *
 * All the app's base URLs point at the one root that {@link #baseUrl()} gives; the paths of the
 * services do not overlap, so requests are routed on the path alone. {@link #configFor(String)} gives
 * the LocalConfig key -> URL map: every *_SERVER key gets the root, RN_BASE_URL gets root + "rn/"
 * (bundles are GET {RN_BASE_URL}NAME.zip) and QINIU_UPLOAD_URL gets root + "qiniu/upload" (the URL
 * the Qiniu replacement posts its form upload to).
 *
 * Endpoints: {@link AccountEndpoints} (account server: login, SMS, captcha, passwords, profile,
 * oauth), {@link PayEndpoints} (pay server: clientInterface.do), {@link CompanyEndpoints} (company and
 * areas), {@link FileEndpoints} (upload token, uploads, files, bundles).
 *
 * Nobody receives the SMS and nobody reads the captcha, so a run reads them here
 * ({@link #lastSmsCode}, {@link #captchaText}); tests seed state with {@link #addAccount},
 * {@link #bind}, {@link #weChatCode}, {@link #qqToken}, {@link #sessionToken} (a logged-in user without
 * the login screens) and the public fields of {@link Account}; they see which endpoints were called in
 * {@link #served}, and {@link #rsaKeyDown} withholds the RSA key.
 */
public class BackendServer {

    /** One user of the account server, with what the pay and company servers keep for it. */
    public static class Account {
        public final String phone;
        public final String userId;
        public String password;
        public long passwordChangedAt = System.currentTimeMillis();
        /** The next password login answers 601 (the password must be reset first). */
        public boolean mustResetPassword;
        public String payPassword;
        public String inviteCode;
        public String nickName, avatar, realName, birthDay, motto, sex;
        /** platform ("weixin" or "qq") -> the third party's open id */
        public final Map<String, String> thirdParty = new HashMap<>();
        /** The company record as the app sent it (AccountCompanyModel's JSON), or null. */
        public JsonObject company;

        Account(String phone, String userId) {
            this.phone = phone;
            this.userId = userId;
        }
    }

    /** A user of WeChat or QQ. */
    static class ThirdUser {
        final String platform, openId, nickName, avatar;

        ThirdUser(String platform, String openId, String nickName, String avatar) {
            this.platform = platform;
            this.openId = openId;
            this.nickName = nickName;
            this.avatar = avatar;
        }
    }

    interface Handler {
        Res handle(Req r) throws Exception;
    }

    private static class Route {
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String method, Pattern path, Handler handler) {
            this.method = method;
            this.path = path;
            this.handler = handler;
        }
    }

    static final Gson GSON = new Gson();
    static final SecureRandom RANDOM = new SecureRandom();

    private final List<Route> routes = new ArrayList<>();
    private HttpServer http;
    private ExecutorService executor;
    private String baseUrl;

    // State; every request runs under the server's lock.
    final Map<String, Account> accounts = new HashMap<>();
    final Map<String, String> sessions = new HashMap<>();     // token cookie -> phone
    final Map<String, String> smsCodes = new HashMap<>();     // phone -> last code sent
    final Map<String, String> captchas = new LinkedHashMap<>(); // captcha id -> text
    private final List<String> served = new ArrayList<>();      // "METHOD path" of each answered request
    /** While true the RSA public key is not served (503), as when the key cannot be fetched. */
    public boolean rsaKeyDown;
    private int nextUserId = 10001;

    final AccountEndpoints account;
    final PayEndpoints pay;
    final CompanyEndpoints company;
    final FileEndpoints files;

    private BackendServer() {
        account = new AccountEndpoints(this);
        pay = new PayEndpoints(this);
        company = new CompanyEndpoints(this);
        files = new FileEndpoints(this);
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free one. */
    public static BackendServer start(int port) throws IOException {
        BackendServer s = new BackendServer();
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.executor);
        s.http.createContext("/", s::serve);
        s.http.start();
        s.baseUrl = "http://127.0.0.1:" + s.http.getAddress().getPort() + "/";
        return s;
    }

    /** The root of every service, with the trailing slash, e.g. "http://127.0.0.1:8080/". */
    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The LocalConfig key -> URL map that points the app at a server whose root is baseUrl. */
    public static Map<String, String> configFor(String baseUrl) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String key : new String[]{"SHOPPING_SERVER", "FINANCE_SERVER", "FINANCE_BJCG_SERVER", "ACCOUNT_SERVER",
                "FINANCE_ACTIVITY_SERVER", "FINANCE_VIP_SERVER", "FINANCE_SURVEY_SERVER", "TRPAY_SERVER",
                "TRPAY_INSTALLMENT_SERVER"}) {
            m.put(key, baseUrl);
        }
        m.put("RN_BASE_URL", baseUrl + "rn/");
        m.put("QINIU_UPLOAD_URL", baseUrl + "qiniu/upload");
        return m;
    }

    public Map<String, String> config() {
        return configFor(baseUrl);
    }

    // ---- for tests and runs ----

    /** Adds a registered account with a login password (null for none). */
    public synchronized Account addAccount(String phone, String password) {
        Account a = new Account(phone, String.valueOf(nextUserId++));
        a.password = password;
        accounts.put(phone, a);
        return a;
    }

    public synchronized Account account(String phone) {
        return accounts.get(phone);
    }

    /** "METHOD path" of the requests that reached an endpoint, oldest first. */
    public synchronized List<String> served() {
        return new ArrayList<>(served);
    }

    /** Starts a session of the account, as a login does, and gives its token (the token cookie's value). */
    public synchronized String sessionToken(String phone) {
        String token = newToken();
        sessions.put(token, phone);
        return token;
    }

    /** The last SMS code sent to the phone (by the account or the pay server), or null. */
    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** The text of a captcha that is still open, or null. */
    public synchronized String captchaText(String captchaId) {
        return captchas.get(captchaId);
    }

    /** The id of the captcha handed out last that is still open, or null. */
    public synchronized String lastCaptchaId() {
        String last = null;
        for (String id : captchas.keySet()) {
            last = id;
        }
        return last;
    }

    /** Binds a WeChat ("weixin") or QQ ("qq") user to an account. */
    public synchronized void bind(String phone, String platform, String openId) {
        accounts.get(phone).thirdParty.put(platform, openId);
    }

    /** A one-time WeChat authorization code for that WeChat user, as the WeChat app would give it. */
    public synchronized String weChatCode(String openId, String nickName, String avatar) {
        return account.issueThirdCredential(new ThirdUser("weixin", openId, nickName, avatar));
    }

    /** A QQ access token of that QQ user, as QQ sign-in would give it. */
    public synchronized String qqToken(String openId, String nickName, String avatar) {
        return account.issueThirdCredential(new ThirdUser("qq", openId, nickName, avatar));
    }

    // ---- shared by the endpoints ----

    synchronized Account newAccount(String phone) {
        return addAccount(phone, null);
    }

    /** The account whose token cookie the request carries, or null. */
    Account loggedIn(Req r) {
        String phone = r.token == null ? null : sessions.get(r.token);
        return phone == null ? null : accounts.get(phone);
    }

    /** Starts a session for the account; the response sets it as the token cookie. */
    Res login(Account a, Res res) {
        res.cookies.add("token=" + sessionToken(a.phone) + "; Path=/");
        return res;
    }

    static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }

    void on(String method, String pathRegex, Handler handler) {
        routes.add(new Route(method, Pattern.compile(pathRegex), handler));
    }

    private void serve(HttpExchange ex) throws IOException {
        Res res;
        try {
            Req r = new Req(ex);
            res = null;
            boolean pathFound = false;
            for (Route route : routes) {
                Matcher m = route.path.matcher(r.path);
                if (m.matches()) {
                    pathFound = true;
                    if (route.method.equals(r.method)) {
                        for (int i = 1; i <= m.groupCount(); i++) {
                            r.groups.add(m.group(i));
                        }
                        synchronized (this) {
                            served.add(r.method + " " + r.path);
                            res = route.handler.handle(r);
                        }
                        break;
                    }
                }
            }
            if (res == null) {
                res = pathFound ? Res.message(405, "method not allowed") : Res.message(404, "not found: " + r.path);
            }
        } catch (Exception e) {
            res = Res.message(500, "server error: " + e);
        }
        for (String c : res.cookies) {
            ex.getResponseHeaders().add("Set-Cookie", c);
        }
        for (Map.Entry<String, String> h : res.headers.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        ex.getResponseHeaders().set("Content-Type", res.type);
        boolean empty = res.body.length == 0 || "HEAD".equals(ex.getRequestMethod()) || res.status == 304;
        ex.sendResponseHeaders(res.status, empty ? -1 : res.body.length);
        if (!empty) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(res.body);
            }
        }
        ex.close();
    }

    /** Runs the server alone (the README's "Alone" command): prints its base URL and keeps running. */
    public static void main(String[] args) throws Exception {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.baseUrl());
        for (Map.Entry<String, String> e : s.config().entrySet()) {
            System.out.println(e.getKey() + "=" + e.getValue());
        }
        Thread.currentThread().join();
    }

    /** A request: path without the leading slash, query, body, token cookie, parameters. */
    static class Req {
        final String method, path, type, token;
        final Headers headers;
        final Map<String, String> query;
        final byte[] body;
        final List<String> groups = new ArrayList<>();
        private Map<String, String> params;
        private JsonObject json;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            headers = ex.getRequestHeaders();
            path = ex.getRequestURI().getRawPath().replaceFirst("^/+", "");
            query = decodeForm(ex.getRequestURI().getRawQuery());
            String t = ex.getRequestHeaders().getFirst("Content-Type");
            type = t == null ? "" : t;
            body = readAll(ex.getRequestBody());
            String tok = null;
            List<String> cookies = ex.getRequestHeaders().get("Cookie");
            if (cookies != null) {
                for (String line : cookies) {
                    for (String c : line.split(";")) {
                        String[] kv = c.trim().split("=", 2);
                        if (kv.length == 2 && kv[0].equals("token") && !kv[1].isEmpty()) {
                            tok = kv[1];
                        }
                    }
                }
            }
            token = tok;
        }

        String group(int i) {
            return decode(groups.get(i));
        }

        /** The body as a JSON object (an empty one when it is none). */
        JsonObject json() {
            if (json == null) {
                json = new JsonObject();
                if (type.toLowerCase().contains("json") && body.length > 0) {
                    JsonElement e = new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
                    if (e.isJsonObject()) {
                        json = e.getAsJsonObject();
                    }
                }
            }
            return json;
        }

        /** A parameter from the form or JSON body, else from the query; null when absent. */
        String param(String name) {
            if (params == null) {
                params = new HashMap<>(query);
                if (type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
                    params.putAll(decodeForm(new String(body, StandardCharsets.UTF_8)));
                } else {
                    for (Map.Entry<String, JsonElement> e : json().entrySet()) {
                        if (e.getValue().isJsonPrimitive()) {
                            params.put(e.getKey(), e.getValue().getAsString());
                        }
                    }
                }
            }
            String v = params.get(name);
            return v == null || v.isEmpty() ? null : v;
        }

        static Map<String, String> decodeForm(String s) {
            Map<String, String> m = new HashMap<>();
            if (s != null && !s.isEmpty()) {
                for (String pair : s.split("&")) {
                    String[] kv = pair.split("=", 2);
                    m.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
                }
            }
            return m;
        }

        static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (Exception e) {
                return s;
            }
        }

        static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** A response: status, content type, body, cookies to set, other headers. */
    static class Res {
        int status;
        String type = "application/json; charset=utf-8";
        byte[] body;
        final List<String> cookies = new ArrayList<>();
        final Map<String, String> headers = new HashMap<>();

        Res(int status, byte[] body) {
            this.status = status;
            this.body = body;
        }

        static Res json(Object o) {
            return new Res(200, GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
        }

        static Res ok() {
            return json(new JsonObject());
        }

        static Res bytes(String type, byte[] body) {
            Res r = new Res(200, body);
            r.type = type;
            return r;
        }

        /** The account server's error body: {"error":{"code":..,"message":..}} (ErrorConvertor). */
        static Res error(int status, int code, String message) {
            return error(status, code, message, null);
        }

        static Res error(int status, int code, String message, String thirdToken) {
            JsonObject e = new JsonObject();
            e.addProperty("code", code);
            e.addProperty("message", message);
            if (thirdToken != null) {
                e.addProperty("token", thirdToken);
            }
            JsonObject o = new JsonObject();
            o.add("error", e);
            Res r = json(o);
            r.status = status;
            return r;
        }

        /** A bare {"message":..} error body. */
        static Res message(int status, String message) {
            JsonObject o = new JsonObject();
            o.addProperty("message", message);
            Res r = json(o);
            r.status = status;
            return r;
        }

        static Res needLogin() {
            return error(401, 401, "请先登录");
        }
    }
}

/*
 * Stand-in for the story feed and login server the app talks to, which can't be had here: a small
 * working replacement on the JDK's HTTP server, bound to 127.0.0.1.
 *
 * The data folder holds accounts.json and the media files in media/:
 *   {"accounts": [{"id": 1784..., "username": "demo", "password": "demo123", "profile_pic": "pp_demo.jpg",
 *                  "follows": [ids...],
 *                  "stories": [{"pk": 3141..., "media_type": 1 (image) or 2 (video), "taken_at": seconds,
 *                               "file": "x.jpg", "cover": "x_cover.jpg" (videos), "width": 72, "height": 128}]}]}
 *
 * Routes: GET/POST /accounts/login/, GET /api/v1/feed/reels_tray/, GET /api/v1/feed/user/{id}/reel_media/,
 * GET /media/{file}, GET / (the page a sign-in redirects to).
 * Run: java -cp gson.jar:OUT feedserver.FeedServer DATA_DIR PORT   (PORT 0 = any free port)
 */
package feedserver;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FeedServer {

    static class Story { long pk; int mediaType; long takenAt; String file; String cover; int width; int height; }

    static class Account { long id; String username; String password; String profilePic; long[] follows; Story[] stories; }

    static class Data { Account[] accounts; }

    private static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final File dataDir;
    private final int requestedPort;
    private final Map<Long, Account> byId = new LinkedHashMap<Long, Account>();
    private final Map<String, Account> byName = new HashMap<String, Account>();
    /** session token -> signed-in account */
    private final Map<String, Account> sessions = new ConcurrentHashMap<String, Account>();
    /** viewer id -> (account id -> taken_at of the newest story of it the viewer opened) */
    private final Map<Long, Map<Long, Long>> seen = new ConcurrentHashMap<Long, Map<Long, Long>>();
    private HttpServer server;
    private ExecutorService executor;

    public FeedServer(File dataDir, int port) {
        this.dataDir = dataDir;
        this.requestedPort = port;
    }

    public synchronized void start() throws IOException {
        String json = new String(Files.readAllBytes(new File(dataDir, "accounts.json").toPath()), StandardCharsets.UTF_8);
        for (Account a : GSON.fromJson(json, Data.class).accounts) {
            byId.put(a.id, a);
            byName.put(a.username, a);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        server.createContext("/", ex -> {
            if (ex.getRequestURI().getPath().equals("/")) {
                Account a = viewer(ex);
                send(ex, 200, "text/html; charset=utf-8", page(a == null ? "Not signed in."
                        : "Signed in as " + a.username + ".", false));
            } else {
                sendJson(ex, 404, fail("not_found"));
            }
        });
        server.createContext("/accounts/login/", this::login);
        server.createContext("/api/v1/feed/reels_tray/", this::tray);
        server.createContext("/api/v1/feed/user/", this::reelMedia);
        server.createContext("/media/", this::media);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    private void login(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            send(ex, 200, "text/html; charset=utf-8", page(null, true));
            return;
        }
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                    URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        Account a = byName.get(form.get("username"));
        if (a == null || !a.password.equals(form.get("password"))) {
            send(ex, 403, "text/html; charset=utf-8", page("Wrong username or password.", true));
            return;
        }
        byte[] raw = new byte[20];
        RANDOM.nextBytes(raw);
        StringBuilder token = new StringBuilder();
        for (byte b : raw) token.append(String.format("%02x", b));
        sessions.put(token.toString(), a);
        ex.getResponseHeaders().add("Set-Cookie", "sessionid=" + token + "; Path=/");
        ex.getResponseHeaders().add("Location", "/");
        ex.sendResponseHeaders(302, -1);
        ex.close();
    }

    private void tray(HttpExchange ex) throws IOException {
        Account viewer = viewer(ex);
        if (viewer == null) {
            sendJson(ex, 400, fail("login_required"));
            return;
        }
        Map<Long, Long> mine = seenBy(viewer);
        List<Object> tray = new ArrayList<Object>();
        for (long id : viewer.follows) {
            Account a = byId.get(id);
            if (a == null || a.stories.length == 0) continue;
            Map<String, Object> entry = new LinkedHashMap<String, Object>();
            entry.put("id", a.id);
            entry.put("user", user(a));
            entry.put("latest_reel_media", latest(a));
            Long s = mine.get(a.id);
            entry.put("seen", s == null ? 0L : s);
            tray.add(entry);
        }
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("tray", tray);
        body.put("status", "ok");
        sendJson(ex, 200, body);
    }

    private void reelMedia(HttpExchange ex) throws IOException {
        Account viewer = viewer(ex);
        if (viewer == null) {
            sendJson(ex, 400, fail("login_required"));
            return;
        }
        String[] parts = ex.getRequestURI().getPath().split("/"); // "", api, v1, feed, user, {id}, reel_media
        Account a = null;
        if (parts.length == 7 && parts[6].equals("reel_media") && parts[5].matches("\\d{1,18}")) {
            a = byId.get(Long.parseLong(parts[5]));
        }
        if (a == null) {
            sendJson(ex, 404, fail("not_found"));
            return;
        }
        List<Object> items = new ArrayList<Object>();
        for (Story s : a.stories) {
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            item.put("pk", s.pk);
            item.put("id", s.pk + "_" + a.id);
            item.put("media_type", s.mediaType);
            item.put("taken_at", s.takenAt);
            Map<String, Object> candidate = new LinkedHashMap<String, Object>();
            candidate.put("url", mediaUrl(s.mediaType == 2 ? s.cover : s.file));
            candidate.put("width", s.width);
            candidate.put("height", s.height);
            List<Object> candidates = new ArrayList<Object>();
            candidates.add(candidate);
            Map<String, Object> versions = new LinkedHashMap<String, Object>();
            versions.put("candidates", candidates);
            item.put("image_versions2", versions);
            if (s.mediaType == 2) {
                Map<String, Object> video = new LinkedHashMap<String, Object>();
                video.put("url", mediaUrl(s.file));
                video.put("type", 101);
                List<Object> videos = new ArrayList<Object>();
                videos.add(video);
                item.put("video_versions", videos);
            }
            items.add(item);
        }
        if (a.stories.length > 0) seenBy(viewer).put(a.id, latest(a));
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("items", items);
        body.put("user", user(a));
        body.put("status", "ok");
        sendJson(ex, 200, body);
    }

    private void media(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/media/".length());
        File f = new File(new File(dataDir, "media"), name);
        if (name.isEmpty() || name.contains("/") || name.startsWith(".") || !f.isFile()) {
            sendJson(ex, 404, fail("not_found"));
            return;
        }
        String type = name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".png") ? "image/png" : "image/jpeg";
        send(ex, 200, type, Files.readAllBytes(f.toPath()));
    }

    /** The account of the request's sessionid cookie, or null. */
    private Account viewer(HttpExchange ex) {
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        if (headers == null) return null;
        for (String header : headers) {
            for (String c : header.split(";")) {
                c = c.trim();
                if (c.startsWith("sessionid=")) {
                    Account a = sessions.get(c.substring("sessionid=".length()));
                    if (a != null) return a;
                }
            }
        }
        return null;
    }

    private Map<Long, Long> seenBy(Account viewer) {
        Map<Long, Long> m = seen.get(viewer.id);
        if (m == null) {
            seen.putIfAbsent(viewer.id, new ConcurrentHashMap<Long, Long>());
            m = seen.get(viewer.id);
        }
        return m;
    }

    private static long latest(Account a) {
        long max = 0;
        for (Story s : a.stories) max = Math.max(max, s.takenAt);
        return max;
    }

    private Map<String, Object> user(Account a) {
        Map<String, Object> u = new LinkedHashMap<String, Object>();
        u.put("pk", a.id);
        u.put("username", a.username);
        u.put("profile_pic_url", mediaUrl(a.profilePic));
        return u;
    }

    private String mediaUrl(String file) {
        return baseUrl() + "/media/" + file;
    }

    private static Map<String, Object> fail(String message) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("message", message);
        m.put("status", "fail");
        return m;
    }

    private static byte[] page(String message, boolean form) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Sign in</title></head><body>"
                + (message == null ? "" : "<p>" + message + "</p>")
                + (form ? "<form method=\"post\" action=\"/accounts/login/\">"
                        + "<p><input name=\"username\" placeholder=\"Username\"></p>"
                        + "<p><input name=\"password\" type=\"password\" placeholder=\"Password\"></p>"
                        + "<p><button type=\"submit\">Log in</button></p></form>" : "")
                + "</body></html>";
        return html.getBytes(StandardCharsets.UTF_8);
    }

    private static void sendJson(HttpExchange ex, int code, Object body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        FeedServer server = new FeedServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        server.start();
        System.out.println(server.baseUrl());
    }
}

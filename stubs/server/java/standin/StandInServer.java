// Stand-in for the directory web API and the Google Places web service (test stub, not the
// real services). One program serves every host name of the app by path, from the data in
// its data folder (data.json): http on 127.0.0.1:80, https on 127.0.0.1:443 with
// stubs/keystore.p12. It prints one line per request, keeps every API request, every other
// non-GET request and every dcs.gif hit, and gives them back at GET /_standin/received[?path=substring].
//
//   java -cp <classes>:gson-2.10.1.jar standin.StandInServer stubs/server
//
// Options (-D): standin.httpPort (80), standin.httpsPort (443), standin.keystore
// (<data folder>/../keystore.p12), standin.keystorePassword (changeit).
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Every request on both listeners goes through one handler that answers from the Directory data,
 * draws solid-colour PNG images for logo and icon names and caches them, and records matching
 * requests in one shared list that the /_standin paths read back or clear.
 */
public final class StandInServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** What to send back. */
    private record Reply(int status, String type, byte[] body) {
        static Reply json(int status, JsonElement e) {
            return new Reply(status, "application/json; charset=utf-8", GSON.toJson(e).getBytes(StandardCharsets.UTF_8));
        }
        static Reply of(Directory.Result r) { return json(r.status(), r.body()); }
        static Reply error(int status, String message) { return of(Directory.Result.error(status, message)); }
    }

    private final Directory directory;
    private final List<JsonObject> received = new ArrayList<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private final Map<String, Color> colours = new HashMap<>();
    private final byte[] pixelGif;

    StandInServer(Directory directory) throws IOException {
        this.directory = directory;
        // a distinct solid colour per logo and icon name of the data, images made now
        List<String> names = new ArrayList<>(List.of("noimage", "noimage_yp"));
        for (Directory.Listing l : directory.data().listings) if (l.logo != null) names.add(l.logo);
        for (Directory.Listing l : directory.data().brandedOutlets) if (l.logo != null && !names.contains(l.logo)) names.add(l.logo);
        for (Directory.Place p : directory.data().places) {
            String icon = baseName(p.icon);
            if (!names.contains(icon)) names.add(icon);
        }
        for (int i = 0; i < names.size(); i++) {
            float hue = (i * 0.618034f) % 1f;
            float sat = 0.45f + 0.5f * ((i * 0.381966f) % 1f);
            float bri = 0.55f + 0.4f * ((i * 0.7071f) % 1f);
            colours.put(names.get(i), names.get(i).startsWith("noimage") ? new Color(0xC8 - 0x18 * i, 0xC8 - 0x18 * i, 0xC8 - 0x18 * i)
                    : Color.getHSBColor(hue, sat, bri));
            image(names.get(i));
        }
        pixelGif = encode(solid(Color.WHITE, 1, 1), "gif");
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        Path dir = Paths.get(args.length > 0 ? args[0] : "stubs/server").toAbsolutePath().normalize();
        Path keystore = Paths.get(System.getProperty("standin.keystore", dir.resolveSibling("keystore.p12").toString()));
        char[] password = System.getProperty("standin.keystorePassword", "changeit").toCharArray();
        int httpPort = Integer.getInteger("standin.httpPort", 80), httpsPort = Integer.getInteger("standin.httpsPort", 443);

        StandInServer s = new StandInServer(new Directory(dir.resolve("data.json")));
        SSLContext ssl = SSLContext.getInstance("TLS");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpServer http = bind(() -> HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 64), httpPort, null);
        HttpsServer https = (HttpsServer) bind(() -> HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 64), httpsPort, http);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : List.of(http, https)) {
            server.createContext("/", s::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        Runtime.getRuntime().addShutdownHook(new Thread(() -> System.out.println("stand-in: stopped")));
        System.out.println("stand-in: serving http://127.0.0.1:" + httpPort + " and https://127.0.0.1:" + httpsPort
                + " from " + dir.resolve("data.json") + " (keystore " + keystore + ")");
    }

    private interface Creator { HttpServer create() throws IOException; }

    private static HttpServer bind(Creator creator, int port, HttpServer started) throws IOException {
        try {
            return creator.create();
        } catch (BindException e) {
            System.out.println("stand-in: cannot bind 127.0.0.1:" + port + " (" + e.getMessage() + "): is it already in use?");
            if (started != null) started.stop(0);
            System.exit(1);
            return null;
        }
    }

    // ---------------------------------------------------------------- one request

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        String rawPath = ex.getRequestURI().getRawPath();
        String rawQuery = ex.getRequestURI().getRawQuery();
        String host = ex.getRequestHeaders().getFirst("Host");
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String scheme = ex instanceof HttpsExchange ? "https" : "http";
        byte[] bodyBytes = ex.getRequestBody().readAllBytes();
        String bodyText = new String(bodyBytes, StandardCharsets.UTF_8);
        JsonElement body = parse(bodyText);
        Reply reply;
        try {
            reply = route(method.equals("HEAD") ? "GET" : method, rawPath, query(rawQuery), body, auth);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Reply.error(500, "stand-in failed: " + e);
        }
        String lower = rawPath.toLowerCase(Locale.ROOT);
        JsonObject entry = null;
        if (!lower.startsWith("/_standin/") && (!method.equals("GET") || lower.endsWith("/dcs.gif") || lower.contains("/api/"))) {
            entry = new JsonObject();
            entry.addProperty("method", method);
            entry.addProperty("scheme", scheme);
            entry.addProperty("host", host);
            entry.addProperty("path", rawPath);
            entry.addProperty("query", rawQuery);
            entry.add("body", bodyBytes.length == 0 ? JsonNull.INSTANCE : body != null ? body : GSON.toJsonTree(bodyText));
            entry.addProperty("auth", Directory.basicEmail(auth));
            entry.addProperty("status", reply.status());
            synchronized (received) {
                received.add(entry);
            }
        }
        if (reply.status() == 401) ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"directory\"");
        ex.getResponseHeaders().set("Content-Type", reply.type());
        boolean noBody = method.equals("HEAD") || reply.body().length == 0;
        ex.sendResponseHeaders(reply.status(), noBody ? -1 : reply.body().length);
        if (!noBody) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body());
            }
        }
        ex.close();
        synchronized (System.out) {
            System.out.println(scheme + " " + method + " " + host + rawPath + (rawQuery == null ? "" : "?" + rawQuery)
                    + " -> " + reply.status() + (bodyBytes.length > 0 ? " body " + bodyText.replaceAll("\\s+", " ") : ""));
            if (entry != null) System.out.println("  received " + GSON.toJson(entry));
        }
    }

    private Reply route(String method, String rawPath, Map<String, String> query, JsonElement body, String auth) throws IOException {
        String p = rawPath.toLowerCase(Locale.ROOT);
        List<String> seg = segments(rawPath);
        String first = seg.isEmpty() ? "" : seg.get(0).toLowerCase(Locale.ROOT);

        if (p.equals("/_standin/received") && method.equals("GET")) return readBack(query.get("path"));
        if (p.equals("/_standin/reset") && method.equals("POST")) {
            directory.reset();
            synchronized (received) {
                received.clear();
            }
            return Reply.json(200, new JsonObject());
        }
        if (p.endsWith("/dcs.gif")) return new Reply(200, "image/gif", pixelGif);
        if (method.equals("GET")) {
            if (first.equals("timgs") && seg.size() >= 2) return png(baseName(seg.get(seg.size() - 1)));
            if (p.equals("/assets/images/noimage.png")) return png("noimage");
            if (p.equals("/assets/images/noimage_yp.png")) return png("noimage_yp");
            if (p.startsWith("/maps-api-v3/icons/")) return png(baseName(seg.get(seg.size() - 1)));
            if (first.equals("site") && seg.size() == 2) return site(seg.get(1));
            // Both Places search paths read only location, radius and types from the query and
            // never check a key parameter, whereas the real Google Places web service refuses a
            // request without a valid key and answers with status REQUEST_DENIED.
            if (p.equals("/maps/api/place/search/json") || p.equals("/maps/api/place/nearbysearch/json")) {
                return Reply.json(200, directory.places(query.get("location"), query.get("radius"), query.get("types")));
            }
            // Details are looked up by the reference parameter alone and no key is checked, unlike
            // the real Google Places web service, which denies a request that lacks a valid key.
            if (p.equals("/maps/api/place/details/json")) return Reply.json(200, directory.place(query.get("reference")));
        }
        if (first.equals("api")) return api(method, seg.subList(1, seg.size()), body, auth);
        return Reply.error(404, "the stand-in has nothing at " + rawPath);
    }

    private Reply api(String method, List<String> s, JsonElement body, String auth) {
        String k = s.isEmpty() ? "" : s.get(0).toLowerCase(Locale.ROOT);
        String k1 = s.size() > 1 ? s.get(1).toLowerCase(Locale.ROOT) : "";
        JsonObject json = body != null && body.isJsonObject() ? body.getAsJsonObject() : null;
        boolean get = method.equals("GET"), post = method.equals("POST"), delete = method.equals("DELETE");
        switch (k) {
            case "search":
            case "mobilesearch": {
                if (!get) break;
                boolean near = k.equals("mobilesearch");
                if (s.size() == 4) {
                    Integer page = page(s.get(3));
                    if (page == null) return Reply.error(400, "page must be a number from 1");
                    return Reply.json(200, directory.search(s.get(1), s.get(2), page, near));
                }
                if (near && (s.size() == 3 || s.size() == 2)) return Reply.json(200, directory.centre(s.size() == 3 ? s.get(2) : ""));
                return Reply.error(404, "expected /api/" + k + "/{what}/{where}/{page}");
            }
            case "mobilebrandedlist": {
                if (!get) break;
                if (k1.equals("getbrandedresults") && s.size() == 6) {
                    Integer page = page(s.get(3));
                    if (page == null) return Reply.error(400, "page must be a number from 1");
                    return Reply.json(200, directory.branded(s.get(2), page, s.get(4), s.get(5)));
                }
                if (k1.equals("getdetails") && s.size() == 3) return details(s.get(2), true);
                return Reply.error(404, "expected getbrandedResults/{what}/{page}/{lat}/{lon} or getDetails/{id}");
            }
            case "business":
                if (get && k1.equals("details") && s.size() == 3) return details(s.get(2), false);
                break;
            case "autocomplete":
                if (get && k1.equals("taxonomy") && s.size() == 3) return Reply.json(200, directory.problems(s.get(2)));
                break;
            case "settings":
                if (get && k1.equals("getallcompanyservices") && s.size() == 3) {
                    JsonArray a = directory.services(s.get(2));
                    return a == null ? Reply.error(404, "no company " + s.get(2)) : Reply.json(200, a);
                }
                break;
            case "booking":
                if (!post) break;
                if (json == null) return Reply.error(400, "a JSON object body is required");
                if (s.size() == 1) return Reply.of(directory.book(json));
                if (k1.equals("getiypbookingsbyday") && s.size() == 2) return Reply.of(directory.freeSlots(json));
                break;
            case "quotation":
                if (!post || s.size() != 1) break;
                if (json == null || Directory.text(json, "companyID") == null) return Reply.error(400, "a JSON body with companyID is required");
                return Reply.json(200, new JsonObject());
            case "accounts":
            case "recommend":
            case "favourites":
            case "lists":
                return account(method, k, s, json, auth);
            case "share":
                if (post && s.size() == 2 && List.of("sms", "email", "freecall").contains(k1)) return stored(json);
                break;
            case "feedback":
                if (post && s.size() == 1) return stored(json);
                break;
            case "log":
                if (post && k1.equals("eish") && s.size() == 2) return stored(json);
                break;
            case "apicallintercept":
                if (post && k1.equals("recievemessage") && s.size() == 2) return stored(json);
                break;
            default:
                return Reply.error(404, "the stand-in has no /api/" + String.join("/", s));
        }
        return Reply.error(get || post || delete ? 404 : 405, "the stand-in has no " + method + " /api/" + String.join("/", s));
    }

    /** The per-user calls: 401 unless Basic auth names a user of the data. */
    private Reply account(String method, String k, List<String> s, JsonObject json, String auth) {
        Directory.User u = directory.user(auth);
        if (u == null) return Reply.error(401, "Authorization has been denied for this request.");
        boolean body = method.equals("POST") || method.equals("PUT");
        if (body && json == null) return Reply.error(400, "a JSON object body is required");
        switch (k) {
            case "accounts":
                if (method.equals("GET") && s.size() == 1) return Reply.json(200, directory.account(u));
                break;
            case "recommend":
            case "favourites": {
                List<String> to = k.equals("recommend") ? u.recs : u.favs;
                if (method.equals("POST") && s.size() == 1) return Reply.of(directory.add(to, json));
                if (method.equals("DELETE") && s.size() == 2) return Reply.of(directory.remove(to, s.get(1)));
                break;
            }
            case "lists":
                if (method.equals("POST") && s.size() == 1) return Reply.of(directory.createList(u, json));
                if (method.equals("POST") && s.size() == 2) return Reply.of(directory.addToList(u, s.get(1), json));
                break;
            default:
        }
        return Reply.error(404, "the stand-in has no " + method + " /api/" + String.join("/", s));
    }

    private static Reply stored(JsonObject json) {
        return json == null ? Reply.error(400, "a JSON object body is required") : Reply.json(200, new JsonObject());
    }

    private Reply details(String id, boolean outlet) {
        JsonObject d = directory.details(id, outlet);
        return d == null ? Reply.error(404, "no business " + id) : Reply.json(200, d);
    }

    private Reply readBack(String pathFilter) {
        JsonArray a = new JsonArray();
        synchronized (received) {
            for (JsonObject e : received) {
                String path = e.get("path").getAsString().toLowerCase(Locale.ROOT);
                if (pathFilter == null || path.contains(pathFilter.toLowerCase(Locale.ROOT))) a.add(e.deepCopy());
            }
        }
        return Reply.json(200, a);
    }

    /** A listing's mobile site: a small page with the business's name. */
    private Reply site(String docid) {
        Directory.Listing l = directory.anyBusiness(docid);
        if (l == null) return new Reply(404, "text/html; charset=utf-8", "<html><body>Not found</body></html>".getBytes(StandardCharsets.UTF_8));
        String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(l.name) + "</title></head>\n<body><h1>" + esc(l.name) + "</h1>\n<p>" + esc(l.address) + "</p>\n"
                + "<p>Tel: " + esc(l.tel == null ? "not available" : l.tel) + "</p>\n<p>" + esc(l.keywords) + "</p></body></html>\n";
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- images

    private Reply png(String name) { return new Reply(200, "image/png", image(name)); }

    private byte[] image(String name) {
        return images.computeIfAbsent(name, n -> {
            Color c;
            synchronized (colours) {
                c = colours.computeIfAbsent(n, x -> Color.getHSBColor((x.hashCode() & 0xffff) / 65536f, 0.7f, 0.8f));
            }
            return encode(solid(c, 48, 48), "png");
        });
    }

    private static BufferedImage solid(Color c, int w, int h) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, c.getRGB());
        return img;
    }

    private static byte[] encode(BufferedImage img, String format) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (!ImageIO.write(img, format, out)) throw new IOException("no ImageIO writer for " + format);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- small helpers

    /** The path's segments, each URL-decoded ('+' and %20 are spaces); a trailing '/' adds none. */
    private static List<String> segments(String rawPath) {
        List<String> out = new ArrayList<>();
        String[] parts = rawPath.split("/", -1);
        for (int i = 1; i < parts.length; i++) {
            if (i == parts.length - 1 && parts[i].isEmpty()) break;
            out.add(decode(parts[i]));
        }
        return out;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> q = new HashMap<>();
        if (rawQuery == null) return q;
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            q.putIfAbsent(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return q;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static JsonElement parse(String text) {
        String t = text.trim();
        if (!t.startsWith("{") && !t.startsWith("[")) return null;
        try {
            return JsonParser.parseString(text);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Integer page(String s) {
        try {
            int p = Integer.parseInt(s.trim());
            return p >= 1 ? p : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** "https://host/a/b/shopping-71.png" -> "shopping-71"; "sa1001logo.gif" -> "sa1001logo". */
    private static String baseName(String url) {
        String n = url.substring(url.lastIndexOf('/') + 1);
        int dot = n.lastIndexOf('.');
        return decode(dot > 0 ? n.substring(0, dot) : n);
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}

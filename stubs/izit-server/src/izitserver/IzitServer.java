/*
 * Izit stub server: a stand-in for the app's real server (which cannot be had), written for this project.
 * JDK only (com.sun.net.httpserver.HttpsServer). Serves, over HTTPS on localhost with the self-signed certificate in
 * stubs/izit-server/localhost.p12, every call the app makes through connect/Api under /api/v3/<service>
 * (location under /api/v1/location), the web pages the app opens under /pages/<name>, and small solid-colour PNGs under
 * /icons/<name> and /images/<name> (any query ignored). State is in memory, seeded from stubs/izit-server/seed.txt
 * at every start(). Run alone: java -cp <classes> izitserver.IzitServer [port]  (default 8443).
 * The folder holding seed.txt and localhost.p12 is -Dizitserver.home, else found from the working directory.
 * -Dizitserver.quiet=true turns off the one-line request log on stdout.
 */
package izitserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import izitserver.Json.ApiError;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class IzitServer {

    private static final String PASSWORD = "izitstub";

    /** The parameters of one request: query and form body together, every value kept (a key may repeat). */
    static final class Req {
        final Map<String, List<String>> params = new LinkedHashMap<>();

        void parse(String text) {
            if (text == null || text.isEmpty()) {
                return;
            }
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String k = decode(eq < 0 ? pair : pair.substring(0, eq));
                String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
                params.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
            }
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (IOException | IllegalArgumentException e) {
                return s;
            }
        }

        /** The first value of a key, or "". */
        String p(String key) {
            List<String> v = params.get(key);
            return v == null || v.isEmpty() ? "" : v.get(0);
        }

        List<String> all(String key) {
            return params.getOrDefault(key, Collections.emptyList());
        }
    }

    private final HttpsServer server;
    private final ExecutorService executor;
    private final Store store;
    private final Map<String, Function<Req, Object>> routes = new HashMap<>();

    private IzitServer(int port, Path home) throws Exception {
        store = Store.load(home.resolve("seed.txt"));
        routes.put("GET status", r -> store.serverStatus());
        routes.put("POST access", store::access);
        routes.put("GET login", store::login);
        routes.put("POST otp", store::otpRequest);
        routes.put("GET otp/login", store::otpLogin);
        routes.put("GET login/facebook", store::fbLogin);
        routes.put("POST signup", store::signUp);
        routes.put("POST recovery", store::recovery);
        routes.put("GET drawer", store::drawer);
        routes.put("GET bananas", store::bananas);
        routes.put("GET whispers/inbox", store::inbox);
        routes.put("GET whispers/not_accepted", store::notAccepted);
        routes.put("GET whispers/accepted", store::accepted);
        routes.put("GET whispers/new", store::newWhispers);
        routes.put("POST whispers/read", store::markRead);
        routes.put("POST whispers/accept", store::accept);
        routes.put("POST whispers/delete", store::delete);
        routes.put("GET interests", r -> store.interests());
        routes.put("POST interests", r -> store.interests());
        routes.put("POST share", store::share);
        routes.put("GET friends/facebook", r -> store.friends(r, false));
        routes.put("GET friends/rewhisper", r -> store.friends(r, true));
        routes.put("POST rewhisper", store::rewhisper);
        routes.put("POST profile", store::profile);
        routes.put("GET legals", store::legalStatus);
        routes.put("POST legals", store::legalAccept);
        routes.put("GET v1/location", store::location);

        SSLContext ssl = sslContext(home.resolve("localhost.p12"));
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        executor = Executors.newCachedThreadPool(task -> {
            Thread t = new Thread(task, "izit-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server with fresh state (read again from seed.txt) on localhost:port. */
    public static IzitServer start(int port) {
        try {
            return new IzitServer(port, home());
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("Izit stub server failed to start on port " + port, e);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        IzitServer s = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("[izit-stub] listening on https://localhost:" + port + "/");
        new CountDownLatch(1).await();
    }

    private static Path home() {
        String prop = System.getProperty("izitserver.home");
        if (prop != null) {
            return Paths.get(prop);
        }
        for (Path d = Paths.get("").toAbsolutePath(); d != null; d = d.getParent()) {
            if (Files.exists(d.resolve("seed.txt")) && Files.exists(d.resolve("localhost.p12"))) {
                return d;
            }
            if (Files.exists(d.resolve("stubs/izit-server/seed.txt"))) {
                return d.resolve("stubs/izit-server");
            }
        }
        throw new IllegalStateException("stubs/izit-server not found; set -Dizitserver.home");
    }

    /** SunJSSE explicitly, so a test JVM with another TLS provider installed (e.g. Conscrypt) still works. */
    private static SSLContext sslContext(Path p12) throws Exception {
        KeyStore ks;
        try {
            ks = KeyStore.getInstance("PKCS12", "SUN");
        } catch (Exception e) {
            ks = KeyStore.getInstance("PKCS12");
        }
        try (InputStream in = Files.newInputStream(p12)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    // ---------------------------------------------------------------- requests

    private void handle(HttpExchange x) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        String method = x.getRequestMethod().toUpperCase();
        String path = x.getRequestURI().getRawPath();
        try {
            Req r = new Req();
            r.parse(x.getRequestURI().getRawQuery());
            if ("POST".equals(method) || "PUT".equals(method)) {
                r.parse(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim());
            }
            try {
                if (path.startsWith("/api/")) {
                    body = Json.write(api(method, path, r)).getBytes(StandardCharsets.UTF_8);
                } else if (path.startsWith("/pages/")) {
                    type = "text/html; charset=utf-8";
                    String html = store.page(Req.decode(path.substring(7)), r);
                    status = html == null ? 404 : 200;
                    body = (html == null ? "<!DOCTYPE html><html><body><h1>Not found</h1></body></html>" : html)
                            .getBytes(StandardCharsets.UTF_8);
                } else if (path.startsWith("/icons/") || path.startsWith("/images/")) {
                    String dir = path.substring(1, path.indexOf('/', 1));
                    String name = Req.decode(path.substring(dir.length() + 2));
                    if (store.hasImage(dir, name)) {
                        type = "image/png";
                        body = "icons".equals(dir) ? png(96, 96, name) : png(480, 270, name);
                    } else {
                        type = "text/plain; charset=utf-8";
                        status = 404;
                        body = ("No image " + name).getBytes(StandardCharsets.UTF_8);
                    }
                } else {
                    throw new ApiError(404, "Nothing at " + path + ".");
                }
            } catch (ApiError e) {
                status = e.status;
                type = "application/json; charset=utf-8";
                body = Json.write(e.body()).getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            type = "application/json; charset=utf-8";
            body = Json.write(new ApiError(500, "Server error: " + e).body()).getBytes(StandardCharsets.UTF_8);
        }
        if (!Boolean.getBoolean("izitserver.quiet")) {
            System.out.println("[izit-stub] " + method + " " + path + " -> " + status);
        }
        try {
            x.getResponseHeaders().set("Content-Type", type);
            x.sendResponseHeaders(status, "HEAD".equals(method) ? -1 : body.length);
            if (!"HEAD".equals(method)) {
                x.getResponseBody().write(body);
            }
        } finally {
            x.close();
        }
    }

    /** /api/v3/<service> (and /api/v1/location) to the state's answer. */
    private Object api(String method, String path, Req r) {
        String rest = path.substring(5);
        String svc;
        if (rest.startsWith("v3/")) {
            svc = rest.substring(3);
        } else if (rest.startsWith("v1/")) {
            svc = rest;
        } else {
            throw new ApiError(404, "Unknown API version in " + path + ".");
        }
        if (svc.startsWith("whispers/inbox/") && svc.length() > 15) {
            if (!"GET".equals(method)) {
                throw new ApiError(405, "Use GET for " + path + ".");
            }
            return store.byId(r, Req.decode(svc.substring(15)));
        }
        Function<Req, Object> route = routes.get(method + " " + svc);
        if (route != null) {
            return route.apply(r);
        }
        for (String key : routes.keySet()) {
            if (key.endsWith(" " + svc)) {
                throw new ApiError(405, "Method " + method + " not allowed for " + path + ".");
            }
        }
        throw new ApiError(404, "Unknown call " + path + ".");
    }

    // ---------------------------------------------------------------- images

    /** A PNG of one colour picked from the name (8-bit RGB, no filter), encoded by hand. */
    static byte[] png(int w, int h, String name) throws IOException {
        int rgb = name.hashCode() & 0xFFFFFF | 0x404040;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            byte[] row = new byte[1 + 3 * w];
            for (int i = 0; i < w; i++) {
                row[1 + 3 * i] = (byte) (rgb >> 16);
                row[2 + 3 * i] = (byte) (rgb >> 8);
                row[3 + 3 * i] = (byte) rgb;
            }
            for (int y = 0; y < h; y++) {
                z.write(row);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream hd = new DataOutputStream(ihdr);
        hd.writeInt(w);
        hd.writeInt(h);
        hd.write(new byte[]{8, 2, 0, 0, 0});
        chunk(d, "IHDR", ihdr.toByteArray());
        chunk(d, "IDAT", raw.toByteArray());
        chunk(d, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}

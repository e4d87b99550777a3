package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's back end (the contractor-assist REST services, branch lookup, geocoding
 * and the sign-in/guest-token service), for runs and tests on this machine. It keeps its data in
 * memory, seeded from stubs/backend/data.json, and answers each call the app makes from it:
 * lookups filter the data, saves store what was sent, lists return what was stored. It listens on
 * the loopback interface only.
 */
public class StandInBackend {

    /** One call as the handlers see it. */
    public static final class Call {
        public final String method;
        public final Map<String, String> path = new LinkedHashMap<>();
        public final Map<String, String> query = new LinkedHashMap<>();
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final JsonElement body;

        Call(String method, JsonElement body) {
            this.method = method;
            this.body = body;
        }

        public String q(String name) {
            return query.get(name);
        }
    }

    /** A handler's answer: a status and a JSON value. */
    public static final class Answer {
        final int status;
        final Object json;

        Answer(int status, Object json) {
            this.status = status;
            this.json = json;
        }
    }

    public interface Handler {
        Object handle(Call call);
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final List<String> names;
        final Handler handler;

        Route(String method, String template, Handler handler) {
            this.method = method;
            this.handler = handler;
            this.names = new ArrayList<>();
            Matcher m = Pattern.compile("\\{(\\w+)}").matcher(template);
            StringBuffer b = new StringBuffer();
            while (m.find()) {
                names.add(m.group(1));
                m.appendReplacement(b, "([^/]+)");
            }
            m.appendTail(b);
            this.pattern = Pattern.compile(b.toString().replace("/+", "") + "/?");
        }
    }

    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final List<Route> routes = new ArrayList<>();
    final JsonObject data;
    private HttpServer server;
    private HttpServer secureServer;
    /**
     * The key is drawn fresh for each instance, so tokens from one run carry signatures that no
     * other run's key produces.
     */
    private final byte[] tokenKey = UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8);

    public StandInBackend(JsonObject data) {
        this.data = data;
        Routes.register(this);
    }

    public static Answer status(int status, Object json) {
        return new Answer(status, json);
    }

    public void on(String method, String template, Handler handler) {
        routes.add(new Route(method, template.startsWith("/") ? template : "/" + template, handler));
    }

    public JsonObject data() {
        return data;
    }

    public static JsonObject load(Path file) throws IOException {
        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    /** Loads the data file named by -Dbackend.data (default stubs/backend/data.json) and listens. */
    public static StandInBackend start(int port) throws IOException {
        Path file = Paths.get(System.getProperty("backend.data", "stubs/backend/data.json"));
        StandInBackend backend = new StandInBackend(load(file));
        backend.listen(port);
        try {
            try {
                backend.listenSecure(port == 0 ? 0 : port + 1);
            } catch (BindException taken) {
                // A restart on a given port can find the next one taken; signInUrl names the one used.
                backend.listenSecure(0);
            }
        } catch (Exception e) {
            throw new IOException("cannot listen over HTTPS", e);
        }
        return backend;
    }

    public void listen(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stand-in-backend");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * Also listens over HTTPS (the sign-in service's transport; its SDK takes only HTTPS), on the
     * given port, with a certificate for 127.0.0.1 made for this run, which this process is told
     * to trust as a device trusts the service's certificate.
     */
    public void listenSecure(int port) throws Exception {
        Path dir = Files.createTempDirectory("stand-in-tls");
        Path store = dir.resolve("service.p12");
        String password = UUID.randomUUID().toString();
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "service", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12",
                "-keystore", store.toString(), "-storepass", password, "-keypass", password)
                .redirectErrorStream(true).start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool: " + new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(store)) {
            keys.load(in, password.toCharArray());
        }
        // The JDK's own TLS, whatever provider the app's host put first.
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, password.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", this::serve);
        https.setExecutor(server.getExecutor());
        https.start();
        secureServer = https;
        // Unlike a device, which trusts the service's certificate through its own trust store,
        // this points the whole JVM's default trust store at this run's self-signed key store. The
        // JDK reads these properties only when it first builds its default SSL context, so clients
        // whose context already exists keep their earlier trust.
        System.setProperty("javax.net.ssl.trustStore", store.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", password);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    /** A JWT of the claims, signed (HS256) with this run's key. */
    String signedToken(JsonObject claims) {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String head = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        String body = b64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8));
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(tokenKey, "HmacSHA256"));
            return head + "." + body + "." + b64.encodeToString(mac.doFinal((head + "." + body).getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The sign-in service's address (no trailing slash). */
    public String signInUrl() {
        return "https://127.0.0.1:" + secureServer.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        if (secureServer != null) {
            secureServer.stop(0);
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] in = ex.getRequestBody().readAllBytes();
        JsonElement body = null;
        if (in.length > 0) {
            try {
                body = JsonParser.parseString(new String(in, StandardCharsets.UTF_8));
            } catch (RuntimeException notJson) {
                body = null;
            }
        }
        Call call = new Call(ex.getRequestMethod(), body);
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                call.query.merge(k, v, (a, c) -> a + "," + c);
            }
        }
        ex.getRequestHeaders().forEach((k, v) -> call.headers.put(k.toLowerCase(), v.get(0)));
        Answer answer = status(404, Map.of("error", "no such endpoint: " + call.method + " " + path));
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(path);
            if (route.method.equals(call.method) && m.matches()) {
                for (int i = 0; i < route.names.size(); i++) {
                    call.path.put(route.names.get(i), URLDecoder.decode(m.group(i + 1), StandardCharsets.UTF_8));
                }
                try {
                    Object result = route.handler.handle(call);
                    answer = result instanceof Answer ? (Answer) result : status(200, result);
                } catch (RuntimeException e) {
                    answer = status(400, Map.of("error", String.valueOf(e.getMessage())));
                }
                break;
            }
        }
        if (answer.status >= 400) {
            System.err.println("stand-in back end: " + call.method + " " + path + " -> " + answer.status + " " + answer.json);
        }
        // A file's bytes go out as they are (a document's PDF); anything else as JSON.
        byte[] out = answer.json instanceof byte[] ? (byte[]) answer.json : GSON.toJson(answer.json).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", answer.json instanceof byte[] ? "application/pdf" : "application/json");
        ex.sendResponseHeaders(answer.status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** README's back-end command: listens on the given port (default 8089, HTTPS on the next) until stopped. */
    public static void main(String[] args) throws Exception {
        StandInBackend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("stand-in back end at " + backend.url() + ", sign-in service at " + backend.signInUrl());
        Thread.currentThread().join();
    }
}

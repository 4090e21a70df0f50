// Local replacement server for the prayer-times, weather, Places/Distance Matrix and more-apps APIs that the app calls: it computes its answers from small data files.
package replacement.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class ReplacementServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final String JSON = "application/json; charset=utf-8";

    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(6);
    private final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();
    private final Answers answers;
    private final Places places;

    private ReplacementServer(int port) throws IOException {
        // The server listens on the loopback address only, so only programs on the same machine
        // can reach it, unlike the public services, which answer over the network. Port 0 lets the
        // system pick a free port, which baseUrl then reports.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        answers = new Answers(baseUrl());
        places = new Places();
        http.createContext("/", this::handle);
        http.setExecutor(pool);
    }

    public static ReplacementServer start(int port) {
        try {
            ReplacementServer server = new ReplacementServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public int hits(String path) {
        AtomicInteger count = hits.get(path);
        return count == null ? 0 : count.get();
    }

    public static void main(String[] args) {
        ReplacementServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println(server.baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        hits.computeIfAbsent(path, k -> new AtomicInteger()).incrementAndGet();
        Reply reply;
        try {
            // The request body is read and then dropped, so a POST is answered only from the query
            // string; the method itself only decides between an answer and 405.
            ex.getRequestBody().readAllBytes();
            reply = route(ex.getRequestMethod(), path, new Params(ex.getRequestURI().getRawQuery()));
        } catch (Bad e) {
            reply = Reply.json(400, obj("error", e.getMessage()));
        } catch (RuntimeException e) {
            reply = Reply.json(500, obj("error", "internal error: " + e));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type());
        ex.sendResponseHeaders(reply.status(), reply.body().length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body());
        }
    }

    private Reply route(String method, String path, Params p) {
        if (!method.equals("GET") && !method.equals("POST")) {
            return Reply.json(405, obj("error", "method not allowed: " + method));
        }
        switch (path) {
            case "/prayertimes": return answers.prayerTimes(p);
            case "/data/2.5/weather": return answers.weather(p);
            case "/apps": return answers.apps();
            case "/maps/api/place/nearbysearch/json": return places.nearby(p);
            case "/maps/api/distancematrix/json": return places.matrix(p);
            case "/maps/api/place/details/json": return places.details(p);
            default: break;
        }
        if (path.startsWith("/img/w/") && path.endsWith(".png")) {
            return answers.weatherIcon(path.substring(7, path.length() - 4));
        }
        if (path.startsWith("/icons/") && path.endsWith(".png")) {
            return answers.appIcon(path.substring(7, path.length() - 4));
        }
        return notFound(path);
    }

    static Reply notFound(String what) {
        return Reply.json(404, obj("error", "not found: " + what));
    }

    /** Builds an insertion-ordered JSON object from name/value pairs. */
    static Map<String, Object> obj(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    static String read(String file) {
        try (InputStream in = ReplacementServer.class.getResourceAsStream("/replacement-server/" + file)) {
            if (in == null) {
                throw new IllegalStateException("data file not on the class path: /replacement-server/" + file);
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A request parameter that is missing or malformed: answered with HTTP 400. */
    static final class Bad extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Bad(String message) {
            super(message);
        }
    }

    record Reply(int status, String type, byte[] body) {
        static Reply json(int status, Object value) {
            return new Reply(status, JSON, GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
        }

        static Reply json(Object value) {
            return json(200, value);
        }

        static Reply png(byte[] bytes) {
            return new Reply(200, "image/png", bytes);
        }
    }
}

/*
 * Stand-in for the app's servers (web API, web socket, face service, Qiniu upload, file and page
 * host): one small program on this machine that does the real work on what it is given. Its data
 * (registered faces, videos, courseware, uploads) lives in a data folder, stubs/server/data by
 * default. Run: StubServer [httpPort [wsPort [dataDir]]]; the tests start it in-process.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class StubServer {

    /** Answers one request. */
    public interface Route {
        void handle(HttpExchange exchange) throws IOException;
    }

    public final File dataDir;
    // the web socket's port; the meeting service sets the bound one
    public volatile int wsPort;
    // run by stop(), after the HTTP server (services add what they started)
    public final List<Runnable> onStop = new CopyOnWriteArrayList<>();
    private final HttpServer http;
    // longest matching prefix wins; a path ending in "/" is a prefix, any other an exact path
    private final TreeMap<String, Route> routes = new TreeMap<>();

    public StubServer(int httpPort, int wsPort, File dataDir) throws IOException {
        this.dataDir = dataDir;
        this.wsPort = wsPort;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::dispatch);
        FaceService.register(this);
        ShortVideoService.register(this);
        MeetingService.register(this);
        QiniuService.register(this);
        http.start();
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    /** http://127.0.0.1:port */
    public String httpUrl() {
        return "http://127.0.0.1:" + httpPort();
    }

    /** ws://127.0.0.1:port/ */
    public String wsUrl() {
        return "ws://127.0.0.1:" + wsPort + "/";
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    public void stop() {
        http.stop(0);
        onStop.forEach(Runnable::run);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Route route = routes.get(path);
        if (route == null) {
            for (Map.Entry<String, Route> entry : routes.descendingMap().entrySet()) {
                if (entry.getKey().endsWith("/") && path.startsWith(entry.getKey())) {
                    route = entry.getValue();
                    break;
                }
            }
        }
        try {
            if (route == null) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                route.handle(exchange);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static String body(HttpExchange exchange) throws IOException {
        return new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
    }

    public static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void json(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    public static void main(String[] args) throws IOException {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        int wsPort = args.length > 1 ? Integer.parseInt(args[1]) : 8091;
        File dataDir = new File(args.length > 2 ? args[2] : "stubs/server/data");
        StubServer server = new StubServer(httpPort, wsPort, dataDir);
        System.out.println("stand-in server on " + server.httpUrl() + ", data in " + dataDir);
    }
}

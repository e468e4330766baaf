/*
 * Part of the stand-in server: the meeting API (courseware lists, OnlineBusinessBegin), its files and pages, and the web socket.
 * Data in <data>/meeting: courseware.json (business id -> courseware items, kjurl relative to this server),
 * courseware/ (the files), head/ (head images <user id>.png, default.png for the rest), invite.html and
 * threelist.html (pages). The reported OnlineBusinessBegin are kept in memory (GET lists them).
 * The web socket relays each command to every open client; each app picks the commands of its own channel.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class MeetingService {
    // the app's RtcChangeToModels bits
    static final int ENABLE_MICROPHONE = 1 << 1;
    static final int DISABLE_MICROPHONE = 1 << 4;
    static final int ENABLE_ROOF_PLACEMENT = 1 << 10;

    static void register(StubServer server) throws IOException {
        File dir = new File(server.dataDir, "meeting");
        server.route("/api/OnlineMeetingCourserwareList", exchange -> courseware(server, dir, exchange, "businessID"));
        server.route("/api/SuOnlineclassCourserwareList", exchange -> courseware(server, dir, exchange, "SUCPID"));
        Relay relay = new Relay(new InetSocketAddress("127.0.0.1", server.wsPort));
        // POST reports an online business begin (its user joins the channel's participants); GET lists the reports received
        JsonArray reports = new JsonArray();
        server.route("/api/OnlineBusinessBegin", exchange -> {
            if (exchange.getRequestMethod().equals("GET")) {
                synchronized (reports) {
                    StubServer.json(exchange, 200, reports.toString());
                }
                return;
            }
            JsonObject report = JsonParser.parseString(StubServer.body(exchange)).getAsJsonObject();
            if (!report.has("UserRtcId") || !report.has("RtcChannelId")) {
                StubServer.json(exchange, 400, "{\"code\":\"400\",\"message\":\"UserRtcId and RtcChannelId are required\"}");
                return;
            }
            synchronized (reports) {
                reports.add(report);
            }
            relay.participants(report.get("RtcChannelId").getAsString()).add(report.get("UserRtcId").getAsString());
            StubServer.json(exchange, 200, "{\"code\":\"200\",\"message\":\"ok\"}");
        });
        server.route("/meeting/courseware/", exchange -> file(exchange, new File(dir, "courseware"), "video/mp4", null));
        server.route("/head/", exchange -> file(exchange, new File(dir, "head"), "image/png", "default"));
        server.route("/invite", exchange -> page(exchange, new File(dir, "invite.html")));
        server.route("/threelist", exchange -> page(exchange, new File(dir, "threelist.html")));

        relay.setReuseAddr(true);
        relay.start();
        try {
            if (!relay.started.await(10, TimeUnit.SECONDS) || relay.failure != null) {
                throw new IOException("web socket on port " + server.wsPort + ": " + relay.failure);
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        server.wsPort = relay.getPort();
        server.onStop.add(() -> {
            try {
                relay.stop(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
    }

    /** The courseware items of the posted business id, kjurl made absolute. */
    private static void courseware(StubServer server, File dir, HttpExchange exchange, String key) throws IOException {
        JsonElement id = JsonParser.parseString(StubServer.body(exchange)).getAsJsonObject().get(key);
        JsonObject all = JsonParser.parseString(read(new File(dir, "courseware.json"))).getAsJsonObject();
        JsonArray items = id == null || !all.has(id.getAsString()) ? new JsonArray() : all.getAsJsonArray(id.getAsString());
        for (JsonElement item : items) {
            JsonObject object = item.getAsJsonObject();
            object.addProperty("kjurl", server.httpUrl() + object.get("kjurl").getAsString());
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("code", "200");
        answer.add("data", items);
        StubServer.json(exchange, 200, answer.toString());
    }

    /** The file named by the last path segment (plus ".png" for head images), or the fallback. */
    private static void file(HttpExchange exchange, File folder, String type, String fallback) throws IOException {
        String name = new File(exchange.getRequestURI().getPath()).getName();
        File file = new File(folder, fallback == null ? name : name + ".png");
        if (fallback != null && !file.isFile()) {
            file = new File(folder, fallback + ".png");
        }
        if (!file.isFile()) {
            StubServer.send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        StubServer.send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    /** The page with "{params}" replaced by the params query (user ids or business id, '_' between). */
    private static void page(HttpExchange exchange, File page) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String params = query != null && query.startsWith("params=") ? query.substring(7) : "";
        String safe = params.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("_", " · ");
        StubServer.send(exchange, 200, "text/html; charset=utf-8", read(page).replace("{params}", safe).getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * The meeting web socket. A command is an envelope {BusinessType, Message: inner command JSON};
     * each open client gets {BusinessType, ChangeModels, Message, CommandBusinessData}.
     * ControlAllMicrophone goes out once for each other participant of the channel (a sender of a
     * command in it, or a user that reported OnlineBusinessBegin for it), its id as CommandBusinessData.
     */
    static final class Relay extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);
        volatile Exception failure;
        // channel -> the user ids seen in it
        private final Map<String, Set<String>> users = new ConcurrentHashMap<>();

        Relay(InetSocketAddress address) {
            super(address);
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            if (conn == null) {
                failure = ex;
                started.countDown();
            }
        }

        @Override
        public void onMessage(WebSocket conn, String text) {
            JsonObject envelope;
            JsonObject command;
            try {
                envelope = JsonParser.parseString(text).getAsJsonObject();
                command = JsonParser.parseString(envelope.get("Message").getAsString()).getAsJsonObject();
            } catch (RuntimeException e) {
                return;
            }
            String channel = string(command, "RtcChannelId");
            String from = string(command, "MessageFromUserRtcId");
            if (channel == null) {
                return;
            }
            Set<String> seen = participants(channel);
            if (from != null) {
                seen.add(from);
            }
            String name = String.valueOf(string(command, "CommandName"));
            if (name.equals("ControlAllMicrophone")) {
                int model = "1".equals(string(command, "CommandArgument")) ? ENABLE_MICROPHONE : DISABLE_MICROPHONE;
                for (String uid : seen) {
                    if (!uid.equals(from)) {
                        command.addProperty("CommandBusinessData", uid);
                        relay(envelope, model, command);
                    }
                }
                return;
            }
            int model = 0;
            if (name.startsWith("RoofPlacementAnd")) {
                model = ENABLE_ROOF_PLACEMENT;
                name = name.substring("RoofPlacementAnd".length());
            }
            if (name.equals("OpenMicrophone")) {
                model |= ENABLE_MICROPHONE;
            } else if (name.equals("CloseMicrophone")) {
                model |= DISABLE_MICROPHONE;
            }
            relay(envelope, model, command);
        }

        Set<String> participants(String channel) {
            return users.computeIfAbsent(channel, c -> ConcurrentHashMap.newKeySet());
        }

        private void relay(JsonObject envelope, int model, JsonObject command) {
            JsonObject out = new JsonObject();
            out.add("BusinessType", envelope.get("BusinessType"));
            out.addProperty("ChangeModels", model);
            out.addProperty("Message", command.toString());
            out.addProperty("CommandBusinessData", string(command, "CommandBusinessData"));
            broadcast(out.toString());
        }

        private static String string(JsonObject object, String key) {
            JsonElement value = object.get(key);
            return value == null || value.isJsonNull() ? null : value.getAsString();
        }
    }
}

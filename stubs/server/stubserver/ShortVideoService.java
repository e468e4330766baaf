/*
 * Part of the stand-in server: the short-video API (ShortViedo) and the video files.
 * Replaces the app's web API for short videos and the Qiniu host of the video files. Data:
 * videos/videos.json (app key and secret, the video list in playing order), videos/files/ (the videos).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

class ShortVideoService {

    static void register(StubServer server) {
        File dir = new File(server.dataDir, "videos");
        server.route("/api/ShortViedo", exchange -> shortVideo(exchange, dir));
        // This route stands in for Qiniu's file host, but every hit gets the whole file with
        // status 200 and type video/mp4, and any Range header is ignored. Qiniu's host answers
        // ranged requests with 206 and only the asked bytes.
        server.route("/videos/", exchange -> {
            File file = new File(dir, "files/" + new File(exchange.getRequestURI().getPath()).getName());
            if (file.isFile()) {
                StubServer.send(exchange, 200, "video/mp4", Files.readAllBytes(file.toPath()));
            } else {
                StubServer.send(exchange, 404, "text/plain", new byte[0]);
            }
        });
    }

    // POST ShortViedo?zz_appkey&zz_timestamp&zz_signature, body {CURRENTID, PAGESIZE, TYPELOGO, SIID, SPUID}
    private static void shortVideo(HttpExchange exchange, File dir) throws IOException {
        JsonObject data = JsonParser.parseString(new String(
                Files.readAllBytes(new File(dir, "videos.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        String query = exchange.getRequestURI().getRawQuery();
        if (!signed(query == null ? "" : query, data.get("appkey").getAsString(), data.get("appsecret").getAsString())) {
            StubServer.json(exchange, 200, "{\"code\":\"403\",\"msg\":\"签名错误\"}");
            return;
        }
        JsonObject body = JsonParser.parseString(StubServer.body(exchange)).getAsJsonObject();
        long current = body.get("CURRENTID").getAsLong();
        int pageSize = body.get("PAGESIZE").getAsInt();
        boolean up = "UP".equals(body.get("TYPELOGO").getAsString());
        String siid = text(body, "SIID");
        String spuid = text(body, "SPUID");
        // the list is in playing order of msvlid; SIID and SPUID, when given, keep only their videos
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("videos")) {
            JsonObject video = element.getAsJsonObject();
            long id = video.get("msvlid").getAsLong();
            if ((up ? id < current : id > current)
                    && (siid.isEmpty() || siid.equals(text(video, "siid")))
                    && (spuid.isEmpty() || spuid.equals(text(video, "spuid")))) {
                found.add(video);
            }
        }
        // DOWN: the first PAGESIZE after CURRENTID; UP: the last PAGESIZE before it, still in playing order
        found = up ? found.subList(Math.max(0, found.size() - pageSize), found.size())
                : found.subList(0, Math.min(pageSize, found.size()));
        String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
        JsonArray videos = new JsonArray();
        for (JsonObject video : found) {
            JsonObject item = new JsonObject();
            String url = video.get("qiniuurl").getAsString();
            item.addProperty("msvlid", video.get("msvlid").getAsString());
            item.addProperty("qiniuurl", url.startsWith("/") ? host + url : url);
            item.addProperty("spuname", video.get("spuname").getAsString());
            item.addProperty("name", video.get("name").getAsString());
            videos.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("code", "200");
        answer.add("data", videos);
        StubServer.json(exchange, 200, answer.toString());
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    // the signature: MD5 (upper case) of the query's other parameters, sorted the Chinese way, with &zz_appsecret=
    private static boolean signed(String query, String appKey, String appSecret) throws IOException {
        List<String> parts = new ArrayList<>();
        String signature = null;
        String key = null;
        for (String part : query.split("&")) {
            String value = URLDecoder.decode(part, "UTF-8");
            if (value.startsWith("zz_signature=")) {
                signature = value.substring("zz_signature=".length());
            } else {
                parts.add(value);
                if (value.startsWith("zz_appkey=")) {
                    key = value.substring("zz_appkey=".length());
                }
            }
        }
        String[] sorted = parts.toArray(new String[0]);
        Arrays.sort(sorted, Collator.getInstance(Locale.CHINA));
        String plain = String.join("&", sorted) + "&zz_appsecret=" + appSecret;
        return appKey.equals(key) && signature != null && signature.equals(md5(plain));
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032X", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Part of the stand-in server: the face service (token, face search), standing in for the cloud
 * face API the app's APIService calls. Data in <dataDir>/faces: client.properties (the key and
 * secret a client must present), one folder per group with <user_id>.png per registered face and
 * users.properties (user_id=user_info). A search compares the posted image with every registered
 * face of the asked groups (grey 32x32, correlation) and scores 0-100.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

class FaceService {
    private static final int SIDE = 32;

    private final File facesDir;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    private FaceService(File facesDir) {
        this.facesDir = facesDir;
    }

    static void register(StubServer server) {
        FaceService service = new FaceService(new File(server.dataDir, "faces"));
        server.route("/face/token", service::token);
        server.route("/face/search", service::search);
    }

    /** client_credentials: the key and secret of client.properties get a new token */
    private void token(HttpExchange exchange) throws IOException {
        Map<String, String> form = query(StubServer.body(exchange));
        Properties client = load(new File(facesDir, "client.properties"));
        if (!client.getProperty("apiKey", "").equals(form.get("client_id"))
                || !client.getProperty("secretKey", "").equals(form.get("client_secret"))) {
            StubServer.json(exchange, 401, "{\"error\":\"invalid_client\",\"error_description\":\"unknown client id or secret\"}");
            return;
        }
        String token = UUID.randomUUID().toString();
        // Tokens here never expire and are lost when the server restarts, so the 30 days of
        // expires_in (2592000 seconds) are not enforced, unlike the Baidu service.
        tokens.add(token);
        StubServer.json(exchange, 200, "{\"access_token\":\"" + token + "\",\"expires_in\":2592000}");
    }

    private void search(HttpExchange exchange) throws IOException {
        String token = query(exchange.getRequestURI().getRawQuery()).get("access_token");
        if (token == null || !tokens.contains(token)) {
            error(exchange, 110, "Access token invalid or no longer valid");
            return;
        }
        JsonObject request = JsonParser.parseString(StubServer.body(exchange)).getAsJsonObject();
        List<File> users = new ArrayList<>();
        Map<File, String> infos = new HashMap<>();
        for (String group : request.get("group_id_list").getAsString().split(",")) {
            File dir = new File(facesDir, group.trim());
            Properties info = load(new File(dir, "users.properties"));
            File[] faces = dir.listFiles((d, name) -> name.endsWith(".png"));
            for (File face : faces == null ? new File[0] : faces) {
                users.add(face);
                infos.put(face, info.getProperty(userId(face), ""));
            }
        }
        if (users.isEmpty()) {
            error(exchange, 216611, "user not exist");
            return;
        }
        // The image is always decoded as Base64 and image_type is never read, while the Baidu face
        // search also accepts a URL or a face token.
        BufferedImage posted = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(request.get("image").getAsString())));
        if (posted == null) {
            error(exchange, 222203, "image check fail");
            return;
        }
        double[] probe = grey(posted);
        Map<File, Double> scores = new HashMap<>();
        for (File face : users) {
            // The whole picture is compared with no face detection first, so the no-face error
            // that the Baidu service can give never comes from this stub.
            scores.put(face, Math.max(0, correlation(probe, grey(ImageIO.read(face)))) * 100);
        }
        users.sort(Comparator.comparing(scores::get).reversed()); // best match first
        // Every registered user of the asked groups is listed, while the Baidu search returns only
        // max_user_num of them, one by default.
        JsonArray list = new JsonArray();
        for (File face : users) {
            double score = scores.get(face);
            JsonObject user = new JsonObject();
            user.addProperty("group_id", face.getParentFile().getName());
            user.addProperty("user_id", userId(face));
            user.addProperty("user_info", infos.get(face));
            user.addProperty("score", Math.round(score * 100) / 100.0);
            list.add(user);
        }
        JsonObject result = new JsonObject();
        result.addProperty("face_token", UUID.randomUUID().toString().replace("-", ""));
        result.add("user_list", list);
        // The Baidu answer also carries log_id, timestamp and cached, which this one leaves out.
        JsonObject answer = new JsonObject();
        answer.addProperty("error_code", 0);
        answer.addProperty("error_msg", "SUCCESS");
        answer.add("result", result);
        StubServer.json(exchange, 200, answer.toString());
    }

    private static String userId(File face) {
        return face.getName().substring(0, face.getName().length() - ".png".length());
    }

    private static void error(HttpExchange exchange, int code, String message) throws IOException {
        StubServer.json(exchange, 200, "{\"error_code\":" + code + ",\"error_msg\":\"" + message + "\"}");
    }

    /** the image scaled to SIDE x SIDE, as grey levels */
    private static double[] grey(BufferedImage image) {
        BufferedImage small = new BufferedImage(SIDE, SIDE, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = small.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, 0, 0, SIDE, SIDE, null);
        g.dispose();
        double[] grey = new double[SIDE * SIDE];
        for (int i = 0; i < grey.length; i++) {
            int c = small.getRGB(i % SIDE, i / SIDE);
            grey[i] = 0.299 * (c >> 16 & 255) + 0.587 * (c >> 8 & 255) + 0.114 * (c & 255);
        }
        return grey;
    }

    /** Pearson correlation of two grey images, -1 to 1 (0 when one is flat) */
    private static double correlation(double[] a, double[] b) {
        double meanA = 0, meanB = 0;
        for (int i = 0; i < a.length; i++) {
            meanA += a[i] / a.length;
            meanB += b[i] / b.length;
        }
        double ab = 0, aa = 0, bb = 0;
        for (int i = 0; i < a.length; i++) {
            ab += (a[i] - meanA) * (b[i] - meanB);
            aa += (a[i] - meanA) * (a[i] - meanA);
            bb += (b[i] - meanB) * (b[i] - meanB);
        }
        return aa == 0 || bb == 0 ? 0 : ab / Math.sqrt(aa * bb);
    }

    private static Properties load(File file) throws IOException {
        Properties properties = new Properties();
        if (file.exists()) {
            try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                properties.load(reader);
            }
        }
        return properties;
    }

    private static Map<String, String> query(String text) throws IOException {
        Map<String, String> values = new HashMap<>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return values;
    }
}

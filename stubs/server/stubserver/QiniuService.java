/*
 * Part of the stand-in server: Qiniu's upload host (replaces the form upload of Qiniu's cloud
 * storage). POST /qiniu/upload, multipart: token, key, optional crc32, file. The token is checked
 * as Qiniu upload tokens work, accessKey:urlsafeBase64(hmacSha1(secretKey, encodedPolicy)):encodedPolicy,
 * against the key pair in data/qiniu/keys.properties, with the policy's deadline and scope
 * (bucket or bucket:key). The file is stored as data/qiniu/<bucket>/<key>; the answer is
 * {"key":..., "hash":...} with the file's Qiniu etag. A bad token answers 401.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class QiniuService {
    private static final int BLOCK = 4 * 1024 * 1024;

    static void register(StubServer server) {
        server.route("/qiniu/upload", exchange -> upload(server, exchange));
    }

    private static void upload(StubServer server, HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            StubServer.json(exchange, 405, "{\"error\":\"POST only\"}");
            return;
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, byte[]> parts = multipart(StubServer.readAll(exchange.getRequestBody()), type);
        byte[] file = parts.get("file");
        byte[] token = parts.get("token");
        if (file == null || token == null) {
            StubServer.json(exchange, 400, "{\"error\":\"file and token are required\"}");
            return;
        }
        String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : null;
        String bucket = bucketOf(new String(token, StandardCharsets.UTF_8), key, new File(server.dataDir, "qiniu/keys.properties"));
        if (bucket == null) {
            StubServer.json(exchange, 401, "{\"error\":\"bad token\"}");
            return;
        }
        if (parts.containsKey("crc32")) {
            CRC32 crc = new CRC32();
            crc.update(file);
            if (!new String(parts.get("crc32"), StandardCharsets.UTF_8).equals(String.valueOf(crc.getValue()))) {
                StubServer.json(exchange, 406, "{\"error\":\"crc32 not match\"}");
                return;
            }
        }
        String hash = etag(file);
        if (key == null) {
            key = hash;
        }
        File dir = new File(server.dataDir, "qiniu/" + bucket).getCanonicalFile();
        File target = new File(dir, key).getCanonicalFile();
        if (!target.toPath().startsWith(dir.toPath())) {
            StubServer.json(exchange, 400, "{\"error\":\"bad key\"}");
            return;
        }
        target.getParentFile().mkdirs();
        // This always overwrites an existing file. Qiniu treats a scope of just the bucket as
        // add-only: it refuses an upload whose key already holds a different file, and it
        // overwrites only under a bucket:key scope.
        Files.write(target.toPath(), file);
        // The answer is always just key and hash. Policy fields such as returnBody, callbackUrl,
        // fsizeLimit and mimeLimit are never read, whereas Qiniu shapes its answer by returnBody
        // or a callback and rejects files outside those limits.
        JsonObject answer = new JsonObject();
        answer.addProperty("key", key);
        answer.addProperty("hash", hash);
        exchange.getResponseHeaders().set("X-Via", "stubserver");
        StubServer.json(exchange, 200, answer.toString());
    }

    /** The bucket the token allows this key into, or null when the token is not good. */
    static String bucketOf(String token, String key, File keysFile) throws IOException {
        Properties keys = new Properties();
        try (InputStream in = new FileInputStream(keysFile)) {
            keys.load(in);
        }
        String[] fields = token.split(":");
        if (fields.length != 3 || !fields[0].equals(keys.getProperty("accessKey"))) {
            return null;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(keys.getProperty("secretKey").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] sign = mac.doFinal(fields[2].getBytes(StandardCharsets.UTF_8));
            if (!MessageDigest.isEqual(sign, Base64.getUrlDecoder().decode(fields[1]))) {
                return null;
            }
            JsonObject policy = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(fields[2]), StandardCharsets.UTF_8)).getAsJsonObject();
            if (policy.get("deadline").getAsLong() < System.currentTimeMillis() / 1000) {
                return null;
            }
            String scope = policy.get("scope").getAsString();
            int colon = scope.indexOf(':');
            if (colon < 0) {
                return scope;
            }
            return scope.substring(colon + 1).equals(key) ? scope.substring(0, colon) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** Qiniu's etag: SHA-1 of the file (0x16) or of its 4 MB blocks' SHA-1s (0x96), URL-safe Base64. */
    static String etag(byte[] data) throws IOException {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            byte[] digest;
            byte prefix = 0x16;
            if (data.length <= BLOCK) {
                digest = sha1.digest(data);
            } else {
                for (int off = 0; off < data.length; off += BLOCK) {
                    sha1.update(MessageDigest.getInstance("SHA-1").digest(Arrays.copyOfRange(data, off, Math.min(off + BLOCK, data.length))));
                }
                digest = sha1.digest();
                prefix = (byte) 0x96;
            }
            byte[] out = new byte[digest.length + 1];
            out[0] = prefix;
            System.arraycopy(digest, 0, out, 1, digest.length);
            return Base64.getUrlEncoder().encodeToString(out);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** The parts of a multipart/form-data body by name. */
    static Map<String, byte[]> multipart(byte[] body, String contentType) {
        Map<String, byte[]> parts = new HashMap<>();
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        byte[] boundary = ("--" + contentType.substring(at + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headersStart = start + boundary.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, boundary, headersStart);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            int name = headers.indexOf("name=\"");
            if (name >= 0) {
                parts.put(headers.substring(name + 6, headers.indexOf('"', name + 6)),
                        Arrays.copyOfRange(body, headersEnd + 4, next - 2));
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}

/*
 * Stand-in for the game SDK's server, which can't be had here: a small HTTP server on 127.0.0.1
 * with a free port (com.sun.net.httpserver) that answers the four VoiceApi requests and the
 * uploader's upload. It keeps the voices uploaded to it in memory, gives one a voiceId when its
 * info is submitted, and serves its bytes at the URL that voice/url answers; a voice with no bytes
 * is answered there as not found, as a lost file would be.
 */
package app.stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.HttpUrl;

public class SdkServer {
    private final HttpServer server;
    private final String host;
    private final String userKey = UUID.randomUUID().toString();
    private final String authorization = UUID.randomUUID().toString();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final Map<String, byte[]> voices = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger();

    public SdkServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        host = "127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base URL of the SDK server, for ChannelConstants.GSDK_SERVER_URL. */
    public String getUrl() {
        return "http://" + host + "/";
    }

    /** Stores a voice and gives it a new voiceId. */
    public String addVoice(byte[] bytes) {
        String voiceId = "voice" + ids.incrementAndGet();
        voices.put(voiceId, bytes);
        return voiceId;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        // Query and form fields are both read as a URL's query.
        HttpUrl fields = HttpUrl.get("http://" + host + "/?" + (exchange.getRequestURI().getRawQuery() != null
                ? exchange.getRequestURI().getRawQuery() : new String(body, StandardCharsets.UTF_8)));
        String voiceId = fields.queryParameter("voice_id");
        if (path.equals("/voice/upload_params")) {
            answer(exchange, 0, "success", Map.of("userKey", userKey, "authorization", authorization,
                    "uploadDomain", host));
        } else if (path.equals("/upload")) {
            if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                send(exchange, 401, new byte[0]);
                return;
            }
            String key = "key" + ids.incrementAndGet();
            uploads.put(key, body);
            send(exchange, 200, new Gson().toJson(Map.of("key", key)).getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/voice/info")) {
            byte[] upload = voiceId == null ? null : uploads.get(voiceId);
            if (upload == null) {
                answer(exchange, 1001, "unknown voice key", null);
            } else {
                answer(exchange, 0, "success", Map.of("voiceId", addVoice(upload)));
            }
        } else if (path.equals("/voice/url")) {
            if (voiceId == null || !voices.containsKey(voiceId)) {
                answer(exchange, 1002, "voice not found", null);
            } else {
                answer(exchange, 0, "success", Map.of("mainUrl", "http://" + host + "/voice/file/" + voiceId,
                        "backupUrl", ""));
            }
        } else {
            byte[] voice = voices.getOrDefault(path.substring(path.lastIndexOf('/') + 1), new byte[0]);
            send(exchange, voice.length == 0 ? 404 : 200, voice);
        }
    }

    private void answer(HttpExchange exchange, int code, String message, Object data) throws IOException {
        Map<String, Object> body = new HashMap<>();
        body.put("code", code);
        body.put("message", message);
        body.put("data", data);
        send(exchange, 200, new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

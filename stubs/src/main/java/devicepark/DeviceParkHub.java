// A plain stand-in for the DevicePark hub, an Appium server with iOS devices, which can't run here.
// It keeps each session's capabilities and answers the W3C and Appium commands that the library sends.
package devicepark;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.time.Instant;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.openqa.selenium.json.Json;

public class DeviceParkHub {
    private static final Json JSON = new Json();
    public final Map<String, Map<String, Object>> sessions = new ConcurrentHashMap<>();
    private final Map<String, Instant> recordings = new ConcurrentHashMap<>();
    public final HttpServer server;

    public DeviceParkHub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/session", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        new DeviceParkHub(Integer.parseInt(args[0]));
    }

    @SuppressWarnings("unchecked")
    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/"); // "", "session", id, command...
        String id = path.length > 2 ? path[2] : UUID.randomUUID().toString();
        String command = path[path.length - 1];
        Object value = null;
        int status = 200;
        if (path.length == 2) {
            Map<String, Object> request = JSON.toType(new String(exchange.getRequestBody().readAllBytes(), UTF_8), Json.MAP_TYPE);
            // Selenium's handshake sends every capability in alwaysMatch.
            Map<String, Object> capabilities = (Map<String, Object>) ((Map<String, Object>) request.get("capabilities")).get("alwaysMatch");
            sessions.put(id, capabilities);
            System.out.println("Session " + id + " created with " + capabilities);
            value = Map.of("sessionId", id, "capabilities", capabilities);
        } else if (!sessions.containsKey(id)) {
            status = 404;
            value = Map.of("error", "invalid session id", "message", "No session " + id, "stacktrace", "");
        } else if (exchange.getRequestMethod().equals("DELETE")) {
            sessions.remove(id);
        } else if (command.equals("source")) {
            value = "<XCUIElementTypeApplication name=\"" + sessions.get(id).get("appium:bundleId") + "\"/>";
        } else if (command.equals("start_recording_screen")) {
            recordings.put(id, Instant.now());
        } else if (command.equals("stop_recording_screen")) {
            Instant start = recordings.remove(id);
            // Stopping returns base64 of a short text line made of the session id and the elapsed
            // time, not of a video as an Appium server returns.
            value = start == null ? "" : Base64.getEncoder().encodeToString(
                    (id + " recorded " + Duration.between(start, Instant.now())).getBytes(UTF_8));
        }
        byte[] body = JSON.toJson(Collections.singletonMap("value", value)).getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}

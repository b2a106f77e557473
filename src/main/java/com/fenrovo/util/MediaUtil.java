/*
 * Starts and stops screen recording for a session by POSTing an empty JSON object to the hub's
 * Appium recording endpoints. On stop, it saves the returned base64 video to a local file.
 */
package com.fenrovo.util;

import java.net.URI;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Map;

import org.openqa.selenium.json.Json;

public class MediaUtil {

    public static void startScreenRecordingForIOS(URL hubUrl, String sessionId) throws Exception {
        post(hubUrl, sessionId, "start_recording_screen");
    }

    // Writes the hub's video to {sessionId}.mp4 in the working directory.
    public static void stopScreenRecordingForIOS(URL hubUrl, String sessionId) throws Exception {
        Object video = post(hubUrl, sessionId, "stop_recording_screen");
        // No file is written when the hub's value is null or empty.
        if (video != null && !video.toString().isEmpty()) {
            // The MIME decoder accepts line breaks in the base64 text. An existing file is
            // replaced, and a directory at this path makes the write throw.
            Files.write(Path.of(sessionId + ".mp4"), Base64.getMimeDecoder().decode(video.toString()));
        }
    }

    private static Object post(URL hubUrl, String sessionId, String command) throws Exception {
        // The hub URL is joined as plain text, so a hub URL that ends in a slash gives a double
        // slash before session.
        HttpRequest request = HttpRequest.newBuilder(URI.create(hubUrl + "/session/" + sessionId + "/appium/" + command))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString("{}"))
                .build();
        HttpResponse<String> response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
        // Any status other than 200 throws, with the response body as the message.
        if (response.statusCode() != 200) {
            throw new IllegalStateException(response.body());
        }
        // Returns the reply's value member, which may be null.
        return new Json().<Map<String, Object>>toType(response.body(), Json.MAP_TYPE).get("value");
    }
}

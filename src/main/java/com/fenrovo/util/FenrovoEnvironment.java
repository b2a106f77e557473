/*
 * Settings read from environment variables when the class loads; the public fields stay writable,
 * so the tests overwrite them.
 */
package com.fenrovo.util;

import java.util.Map;

import org.openqa.selenium.json.Json;

public class FenrovoEnvironment {
    public static String profile = System.getenv("FENROVO_PROFILE");
    public static String udid = System.getenv("FENROVO_UDID");
    public static String bundleId = System.getenv("FENROVO_BUNDLE_ID");
    public static String app = System.getenv("FENROVO_APP");
    public static String recordVideo = System.getenv("FENROVO_RECORD_VIDEO");
    /**
     * When DEVICEPARK_OPTIONS is unset, this is an empty map; otherwise its value is parsed as a
     * JSON object.
     */
    public static Map<String, Object> deviceParkOptions = System.getenv("DEVICEPARK_OPTIONS") == null
            ? Map.of() : new Json().toType(System.getenv("DEVICEPARK_OPTIONS"), Json.MAP_TYPE);

    public static boolean isAllowedToTakeRecordVideo() {
        // The check is case-sensitive, and a null value counts as off.
        return "true".equals(recordVideo);
    }
}

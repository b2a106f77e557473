/*
 * Keeps each live driver in a concurrent map under its session id: drivers register once their
 * session opens and are removed on quit.
 */
package com.fenrovo.driver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.openqa.selenium.remote.RemoteWebDriver;
import org.openqa.selenium.remote.SessionId;

// Keeps each live driver under its session id.
public class FenrovoDriver {
    static final Map<SessionId, RemoteWebDriver> drivers = new ConcurrentHashMap<>();

    public static void registerDriver(SessionId sessionId, RemoteWebDriver driver) {
        // A repeated session id replaces the earlier driver.
        drivers.put(sessionId, driver);
    }

    public static void postQuit(RemoteWebDriver driver) {
        drivers.remove(driver.getSessionId());
    }
}

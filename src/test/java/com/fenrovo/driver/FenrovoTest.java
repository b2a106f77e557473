/*
 * Drives FenrovoIOSDriver end to end against a local DeviceParkHub that is started once. It checks
 * session setup, capability overrides, recording, cleanup on quit, connection errors, response
 * truncation and logging setup. FenrovoEnvironment fields are shared static state, so each test
 * resets them first. Hub sessions persist across tests and are looked up by session id.
 */
package com.fenrovo.driver;

import static org.junit.jupiter.api.Assertions.*;

import com.fenrovo.exception.ScreenRecordingException;
import com.fenrovo.reader.LoggingConfigurator;
import com.fenrovo.util.FenrovoEnvironment;
import com.fenrovo.util.StringUtil;

import devicepark.DeviceParkHub;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.openqa.selenium.remote.DesiredCapabilities;
import org.openqa.selenium.remote.Response;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class FenrovoTest {
    static DeviceParkHub hub;
    static URL hubUrl;

    @BeforeAll
    static void startHub() throws Exception {
        // Port 0 lets the system choose a free port, and the actual port is read back from the
        // server.
        hub = new DeviceParkHub(0);
        hubUrl = new URL("http://localhost:" + hub.server.getAddress().getPort());
    }

    @BeforeEach
    void resetEnvironment() {
        // A null profile turns capability overrides off, and recording starts on, so each test
        // changes only what it checks.
        FenrovoEnvironment.profile = null;
        FenrovoEnvironment.recordVideo = "true";
        FenrovoEnvironment.deviceParkOptions = Map.of();
    }

    static Map<String, Object> received(FenrovoIOSDriver driver) {
        return hub.sessions.get(driver.getSessionId().toString());
    }

    @Test
    void sessionOpensServesCommandAndQuits() throws Exception {
        // With recording off, only the handshake, the page source and the delete reach the hub.
        FenrovoEnvironment.recordVideo = null;
        DesiredCapabilities capabilities = new DesiredCapabilities(Map.of("appium:bundleId", "com.shop"));
        FenrovoIOSDriver driver = new FenrovoIOSDriver(hubUrl, capabilities);
        String id = driver.getSessionId().toString();
        // Outside the fenrovo profile, the hub gets the caller's capabilities unchanged, plus the
        // platformName that the driver itself supplies.
        assertEquals(Map.of("platformName", "IOS", "appium:bundleId", "com.shop"), received(driver));
        assertSame(driver, FenrovoDriver.drivers.get(driver.getSessionId()));
        // The hub's page source names the session's bundleId capability, so this proves the
        // command reached this session.
        assertTrue(driver.getPageSource().contains("com.shop"));

        driver.quit();
        // Quit must both unregister the driver and delete the session on the hub.
        assertFalse(FenrovoDriver.drivers.containsValue(driver));
        assertFalse(hub.sessions.containsKey(id));
    }

    @Test
    void fenrovoProfileSetsCapabilitiesThenDeviceParkOptions() throws Exception {
        FenrovoEnvironment.profile = "fenrovo";
        FenrovoEnvironment.bundleId = "com.fenrovo.app";
        FenrovoEnvironment.app = "app.ipa";
        // Device-park options are applied last, so parked wins over both the caller's own udid and
        // FenrovoEnvironment.udid.
        FenrovoEnvironment.deviceParkOptions = Map.of("appium:udid", "parked");
        DesiredCapabilities capabilities = new DesiredCapabilities(Map.of("appium:udid", "own"));
        Map<String, Object> first = received(new FenrovoIOSDriver(hubUrl, capabilities));
        Map<String, Object> second = received(new FenrovoIOSDriver(hubUrl, capabilities));

        // Each session gets a fresh random derivedDataPath, so the two values differ; it is
        // removed from first so the exact comparison below can run.
        assertNotEquals(first.remove("appium:derivedDataPath"), second.get("appium:derivedDataPath"));
        // Whole numbers come back from Selenium's Json as Long, hence 300L and 600000L.
        assertEquals(Map.of("platformName", "IOS", "appium:udid", "parked", "appium:automationName", "XCUITest",
                "appium:bundleId", "com.fenrovo.app", "appium:app", "app.ipa", "appium:newCommandTimeout", 300L,
                "appium:wdaConnectionTimeout", 600000L, "appium:autoDismissAlerts", true,
                "appium:autoAcceptAlerts", true, "appium:usePrebuiltWDA", true), first);
        // The caller's object keeps own because the overrides work on a copy.
        assertEquals("own", capabilities.getCapability("appium:udid"));
    }

    @Test
    void recordingStartsWithSessionAndQuitLeavesVideo() throws Exception {
        FenrovoIOSDriver driver = new FenrovoIOSDriver(hubUrl, new DesiredCapabilities());
        String id = driver.getSessionId().toString();
        driver.quit();

        Path video = Path.of(id + ".mp4");
        // The hub's stop reply decodes to the id, then recorded, then the elapsed time, so the
        // file begins with the id.
        assertTrue(Files.readString(video).startsWith(id + " recorded "));
        Files.delete(video);
    }

    @Test
    void failedStopThrowsAndStillQuits() throws Exception {
        FenrovoIOSDriver driver = new FenrovoIOSDriver(hubUrl, new DesiredCapabilities());
        String id = driver.getSessionId().toString();
        // A directory at the video path makes the file write throw, which forces the failing stop
        // path in quit.
        Path video = Files.createDirectory(Path.of(id + ".mp4"));

        ScreenRecordingException e = assertThrows(ScreenRecordingException.class, driver::quit);
        Files.delete(video);
        assertEquals("Error occurred while recording screen for session " + id, e.getMessage());
        // The finally block still unregisters the driver and quits, even though the catch threw.
        assertFalse(FenrovoDriver.drivers.containsValue(driver));
        assertFalse(hub.sessions.containsKey(id));
    }

    @Test
    void quitWithRecordingOffSendsNoStop() throws Exception {
        FenrovoIOSDriver driver = new FenrovoIOSDriver(hubUrl, new DesiredCapabilities());
        String id = driver.getSessionId().toString();
        // Recording is switched off after construction, so recording did start, but quit sends no
        // stop and writes no file.
        FenrovoEnvironment.recordVideo = "false";
        driver.quit();

        assertFalse(Files.exists(Path.of(id + ".mp4")));
    }

    @Test
    void hubUrlWhereNothingListensFails() {
        // Nothing normally listens on port 1 on localhost, so the connection is refused; the
        // asserted message sits on the cause of the thrown exception.
        Exception e = assertThrows(Exception.class, () -> new FenrovoIOSDriver(new URL("http://localhost:1"), new DesiredCapabilities()));
        assertTrue(e.getCause().getMessage().startsWith("Invalid hub url for request "));
    }

    @Test
    void responseIsEmptyForNullAndCutWhenLonger() {
        // Null, and a response with no value, both give an empty string; longer values are cut to
        // the first n characters.
        assertEquals("", StringUtil.subStringWithMaximumLength(null, 4));
        Response response = new Response();
        assertEquals("", StringUtil.subStringWithMaximumLength(response, 4));
        response.setValue("abcdefghij");
        assertEquals("abcd", StringUtil.subStringWithMaximumLength(response, 4));
    }

    @Test
    void configureSwitchesFenrovoLogging() {
        Logger logger = LoggerFactory.getLogger(FenrovoIOSDriver.class);
        // Passing false turns these loggers fully off, and passing true enables even trace.
        LoggingConfigurator.configure(false);
        assertFalse(logger.isErrorEnabled());
        LoggingConfigurator.configure(true);
        assertTrue(logger.isTraceEnabled());
    }
}

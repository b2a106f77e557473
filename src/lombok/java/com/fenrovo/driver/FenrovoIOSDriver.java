/*
 * Builds an iOS Appium driver that sends its commands through FenrovoCommandExecutor. On
 * construction it adjusts capabilities for the "fenrovo" profile, registers itself with
 * FenrovoDriver under its session id, and starts screen recording when the environment allows it.
 * quit stops that recording, then calls FenrovoDriver.postQuit and the parent quit in a finally
 * block.
 */
package com.fenrovo.driver;

import com.fenrovo.exception.ScreenRecordingException;
import com.fenrovo.util.DeviceParkUtil;
import com.fenrovo.util.MediaUtil;
import com.fenrovo.util.FenrovoEnvironment;

import io.appium.java_client.ios.IOSDriver;
import io.appium.java_client.screenrecording.CanRecordScreen;

import java.net.URL;
import java.util.UUID;

import lombok.extern.slf4j.Slf4j;

import org.openqa.selenium.Platform;
import org.openqa.selenium.remote.DesiredCapabilities;

@Slf4j
public class FenrovoIOSDriver extends IOSDriver implements CanRecordScreen {
    public FenrovoIOSDriver(URL url, DesiredCapabilities capabilities) throws Exception {
        // The capability override is a static helper because it must run before the superclass
        // constructor; the session exists only after super returns, so getSessionId is usable from
        // the next line on.
        super(new FenrovoCommandExecutor(url), overrideCapabilities(capabilities));
        FenrovoDriver.registerDriver(getSessionId(), this);
        if (FenrovoEnvironment.isAllowedToTakeRecordVideo()) {
            MediaUtil.startScreenRecordingForIOS(getRemoteAddress(), String.valueOf(getSessionId()));
        }
        log.info("Driver initiated successfully");
    }

    private static DesiredCapabilities overrideCapabilities(DesiredCapabilities currentDesiredCapabilities) {
        // Only the "fenrovo" profile gets these overrides; any other profile uses the caller's
        // capabilities unchanged.
        if (!"fenrovo".equals(FenrovoEnvironment.profile)) {
            return currentDesiredCapabilities;
        }

        // The overrides go onto a copy, so the caller's capabilities object keeps its own values.
        DesiredCapabilities desiredCapabilities = new DesiredCapabilities(currentDesiredCapabilities);
        desiredCapabilities.setCapability("platformName", Platform.IOS);
        desiredCapabilities.setCapability("appium:udid", FenrovoEnvironment.udid);
        desiredCapabilities.setCapability("appium:automationName", "XCUITest");
        desiredCapabilities.setCapability("appium:bundleId", FenrovoEnvironment.bundleId);
        desiredCapabilities.setCapability("appium:newCommandTimeout", 300);
        // Appium reads this timeout in milliseconds, which gives ten minutes, while
        // newCommandTimeout above is in seconds, which gives five minutes.
        desiredCapabilities.setCapability("appium:wdaConnectionTimeout", 600000);
        desiredCapabilities.setCapability("appium:app", FenrovoEnvironment.app);
        desiredCapabilities.setCapability("appium:autoAcceptAlerts", true);
        desiredCapabilities.setCapability("appium:usePrebuiltWDA", true);
        // A fresh random UUID gives each session a distinct derivedDataPath.
        desiredCapabilities.setCapability("derivedDataPath", UUID.randomUUID().toString());
        DeviceParkUtil.setDeviceParkOptions(desiredCapabilities);
        return desiredCapabilities;
    }

    @Override
    public void quit() {
        try {
            if (FenrovoEnvironment.isAllowedToTakeRecordVideo()) {
                MediaUtil.stopScreenRecordingForIOS(getRemoteAddress(), String.valueOf(getSessionId()));
            }
        } catch (Exception e) {
            // A failure to stop recording is logged with its cause and rethrown as
            // ScreenRecordingException. The finally block still runs postQuit and the parent quit
            // before that exception leaves the method.
            log.error("Error occurred while recording screen for session {}", getSessionId(), e);
            throw new ScreenRecordingException(getSessionId().toString());
        } finally {
            FenrovoDriver.postQuit(this);
            super.quit();
        }
    }
}

package com.fenrovo.driver;

import com.fenrovo.exception.ScreenRecordingException;
import com.fenrovo.util.DeviceParkUtil;
import com.fenrovo.util.MediaUtil;
import com.fenrovo.util.FenrovoEnvironment;

import io.appium.java_client.ios.IOSDriver;
import io.appium.java_client.screenrecording.CanRecordScreen;

import java.net.URL;
import java.util.UUID;

import org.openqa.selenium.Platform;
import org.openqa.selenium.remote.DesiredCapabilities;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The constructor registers the driver and may start recording; quit stops recording before
 * closing the session.
 */
public class FenrovoIOSDriver extends IOSDriver implements CanRecordScreen {
    private static final Logger log = LoggerFactory.getLogger(FenrovoIOSDriver.class);

    public FenrovoIOSDriver(URL hubUrl, DesiredCapabilities capabilities) throws Exception {
        // The static helper builds the capabilities before the session exists, so they apply to
        // the new session.
        super(new FenrovoCommandExecutor(hubUrl), overrideCapabilities(capabilities));

        // The session id exists only after super returns, so registration must follow it.
        FenrovoDriver.registerDriver(getSessionId(), this);
        if (FenrovoEnvironment.isAllowedToTakeRecordVideo()) {
            MediaUtil.startScreenRecordingForIOS(getRemoteAddress(), String.valueOf(this.getSessionId()));
        }
        log.info("Driver initiated successfully");
    }

    private static DesiredCapabilities overrideCapabilities(DesiredCapabilities capabilities) {
        // Outside the "fenrovo" profile, the caller's capabilities are used unchanged.
        if (!"fenrovo".equals(FenrovoEnvironment.profile)) {
            return capabilities;
        }
        // Work on a copy so the caller's object keeps its values.
        DesiredCapabilities overriddenCapabilities = new DesiredCapabilities(capabilities);
        // set platform name capability
        overriddenCapabilities.setCapability("platformName", Platform.IOS);
        // set test udid capability for IOS device target
        overriddenCapabilities.setCapability("appium:udid", FenrovoEnvironment.udid);
        // set automation name capability
        overriddenCapabilities.setCapability("appium:automationName", "XCUITest");
        // set test bundleId capability
        overriddenCapabilities.setCapability("appium:bundleId", FenrovoEnvironment.bundleId);
        // set new command timeout capability
        overriddenCapabilities.setCapability("appium:newCommandTimeout", 5 * 60); // 5 minutes, in seconds
        // set wda connection timeout
        overriddenCapabilities.setCapability("appium:wdaConnectionTimeout", 10 * 60 * 1000); // 10 minutes
        // set auto dismiss alerts to true
        overriddenCapabilities.setCapability("appium:autoDismissAlerts", true);
        // set application capability
        overriddenCapabilities.setCapability("appium:app", FenrovoEnvironment.app);

        // accept alert capability
        overriddenCapabilities.setCapability("appium:autoAcceptAlerts", true);
        // usePrebuiltWda capability
        overriddenCapabilities.setCapability("appium:usePrebuiltWDA", true);
        // generate derived data path capability
        overriddenCapabilities.setCapability("derivedDataPath", UUID.randomUUID().toString());

        // set additional capabilities for DevicePark options
        DeviceParkUtil.setDeviceParkOptions(overriddenCapabilities);
        return overriddenCapabilities;
    }

    @Override
    public void quit() {
        try {
            // Stop recording while the session id and remote address are still live.
            if (FenrovoEnvironment.isAllowedToTakeRecordVideo()) {
                MediaUtil.stopScreenRecordingForIOS(getRemoteAddress(), String.valueOf(this.getSessionId()));
            }
        } catch (Exception e) {
            log.error("Error occurred while recording screen for session {}", this.getSessionId(), e);
            throw new ScreenRecordingException(this.getSessionId().toString());
        } finally {
            FenrovoDriver.postQuit(this);
            super.quit();
        }
    }
}

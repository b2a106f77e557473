package com.fenrovo.util;

import org.openqa.selenium.remote.DesiredCapabilities;

public class DeviceParkUtil {

    // Each device-park option overrides the capability of the same name.
    public static void setDeviceParkOptions(DesiredCapabilities capabilities) {
        FenrovoEnvironment.deviceParkOptions.forEach(capabilities::setCapability);
    }
}

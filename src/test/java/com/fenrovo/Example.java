package com.fenrovo;

import com.fenrovo.driver.FenrovoIOSDriver;
import com.fenrovo.reader.LoggingConfigurator;

import java.net.URL;

import org.openqa.selenium.remote.DesiredCapabilities;

// Opens a session on the hub at args[0], prints what it serves and quits.
public class Example {
    public static void main(String[] args) throws Exception {
        LoggingConfigurator.configure(true);
        FenrovoIOSDriver driver = new FenrovoIOSDriver(new URL(args[0]), new DesiredCapabilities());
        System.out.println("Session id: " + driver.getSessionId());
        System.out.println(driver.getPageSource());
        driver.quit();
    }
}

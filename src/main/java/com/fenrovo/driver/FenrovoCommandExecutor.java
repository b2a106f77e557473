/*
 * Runs each WebDriver command through Appium's executor with the mobile command set and logs the
 * response, shortened, at debug level. A failure whose cause chain holds a ConnectException is
 * rethrown as a WebDriverException with the invalid-hub-URL message and the original as its cause.
 * Any other WebDriverException passes through unchanged.
 */
package com.fenrovo.driver;

import com.fenrovo.util.Error;
import com.fenrovo.util.StringUtil;
import com.google.common.base.Throwables;

import io.appium.java_client.MobileCommand;
import io.appium.java_client.remote.AppiumCommandExecutor;

import java.net.ConnectException;
import java.net.URL;

import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.remote.Command;
import org.openqa.selenium.remote.Response;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FenrovoCommandExecutor extends AppiumCommandExecutor {
    private static final Logger log = LoggerFactory.getLogger(FenrovoCommandExecutor.class);
    /**
     * The longest response text written to the debug log, in characters.
     */
    private static final int MAXIMUM_LOGGED_LENGTH = 1000;

    public FenrovoCommandExecutor(URL hubUrl) {
        super(MobileCommand.commandRepository, hubUrl);
    }

    @Override
    public Response execute(Command command) {
        try {
            Response response = super.execute(command);
            log.debug("Response to {}: {}", command.getName(), StringUtil.subStringWithMaximumLength(response, MAXIMUM_LOGGED_LENGTH));
            return response;
        } catch (WebDriverException e) {
            // The whole cause chain is searched, so a refused connection wrapped at any depth
            // still counts.
            if (Throwables.getCausalChain(e).stream().anyMatch(ConnectException.class::isInstance)) {
                throw new WebDriverException(String.format(Error.INVALID_HUB_URL_EXCEPTION, command), e);
            }
            throw e;
        }
    }
}

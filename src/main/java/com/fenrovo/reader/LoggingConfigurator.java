/*
 * Switches all logging for the com.fenrovo logger and its descendants fully on or off at runtime
 * through Logback.
 */
package com.fenrovo.reader;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;

import org.slf4j.LoggerFactory;

public class LoggingConfigurator {
    public static void configure(boolean loggingEnabled) {
        // The cast assumes SLF4J is bound to Logback; with any other binding it throws
        // ClassCastException.
        LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
        Logger logger = context.getLogger("com.fenrovo");

        if (loggingEnabled) {
            logger.setLevel(Level.ALL);
        } else {
            logger.setLevel(Level.OFF);
        }
    }
}

/*
 * Unchecked exception whose message names the session id where screen recording failed.
 */
package com.fenrovo.exception;

public class ScreenRecordingException extends RuntimeException {
    public ScreenRecordingException(String sessionId) {
        super(String.format("Error occurred while recording screen for session %s", sessionId));
    }
}

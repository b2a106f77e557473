/*
 * Holds message templates, each with one %s placeholder for String.format to fill.
 */
package com.fenrovo.util;

public class Error {

    public static final String SCREEN_RECORDING_EXCEPTION = "Error occurred while recording screen for session %s";
    public static final String INVALID_HUB_URL_EXCEPTION = "Invalid hub url for request %s";

}

/*
 * Shortens the text form of a Selenium response value to a maximum length.
 */
package com.fenrovo.util;

import org.openqa.selenium.remote.Response;

public class StringUtil {

    public static String subStringWithMaximumLength(Response response, Integer maximumLength) {
        if (response == null || response.getValue() == null) {
            return "";
        }
        String value = response.getValue().toString();
        // Example: a limit of 5 turns "abcdefg" into "abcde"; a null limit throws on unboxing.
        return value.length() < maximumLength ? value : value.substring(0, maximumLength);
    }
}

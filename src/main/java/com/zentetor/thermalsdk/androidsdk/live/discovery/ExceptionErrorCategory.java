/*
 * Keeps a growing, de-duplicated list of free-text messages and turns each into an ErrorCode of
 * this category, where the code is the message's list position plus one. getInstance hands out one
 * shared instance, so a message registered by one caller resolves to the same code for every later
 * caller, and getMessage maps a code back to its text.
 */
package com.zentetor.thermalsdk.androidsdk.live.discovery;

import com.zentetor.thermalsdk.ErrorCategory;
import com.zentetor.thermalsdk.ErrorCode;

import java.util.ArrayList;

final class ExceptionErrorCategory extends ErrorCategory {

    private ExceptionErrorCategory() {}

    private static ExceptionErrorCategory singletonInstance;

    /**
     * Position i in this list is reported as code i + 1; entries are only appended, never removed,
     * so a code stays valid once issued.
     */
    private ArrayList<String> errorMessages = new ArrayList<String>();

    @Override
    protected String getMessage(int errorCode) {
        return errorMessages.get(errorCode - 1); //because 0 is "no error" so 1 is first on message list
    }

    public static ExceptionErrorCategory getInstance() {
        if (singletonInstance == null) {
            singletonInstance = new ExceptionErrorCategory();
        }
        return singletonInstance;
    }

    public ErrorCode createErrorCode(String message) {
        int messageId = insertMessage(message);
        return createErrorCode(messageId);
    }

    /**
     * Returns the 1-based code, reusing an existing one for an equal string: for an empty list,
     * "a" is appended and gets code 1, then "b" gets 2, and a second "a" is found at index 0 and
     * again returns 1.
     */
    private int insertMessage(String message) {
        int index = errorMessages.indexOf(message);
        if (index == -1) {//new message
            errorMessages.add(message);
            index = errorMessages.size();
        }
        else
        {
            index++; //index on arraylist start at 0 - errorcode "no error" = 0 so increase by one.
        }
        return index;
    }
}

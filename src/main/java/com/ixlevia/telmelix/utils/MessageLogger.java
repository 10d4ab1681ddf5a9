/*
 * Declares logging calls for messages, warnings, a message with an int or boolean value, and
 * throwables.
 */
package com.ixlevia.telmelix.utils;

public interface MessageLogger {
    void logInfo(String message);

    void logWarning(String message);

    void logValue(String message, int value);

    void logFlag(String message, boolean flag);

    void logException(Throwable e);
}

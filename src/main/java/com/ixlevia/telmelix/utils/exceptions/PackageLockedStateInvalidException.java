package com.ixlevia.telmelix.utils.exceptions;

/**
 * Thrown when a pack's stored locked state is empty or malformed.
 */
public class PackageLockedStateInvalidException extends Exception {
    public PackageLockedStateInvalidException(String message) {
        super(message);
    }

    public PackageLockedStateInvalidException(String message, Throwable cause) {
        super(message, cause);
    }
}

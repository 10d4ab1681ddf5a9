package com.ixlevia.telmelix.utils.exceptions;

/**
 * Thrown when a pack has no stored locked state.
 */
public class PackageLockedStateNotFoundException extends Exception {
    public PackageLockedStateNotFoundException(String message) {
        super(message);
    }

    public PackageLockedStateNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}

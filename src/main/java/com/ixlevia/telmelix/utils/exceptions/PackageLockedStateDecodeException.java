package com.ixlevia.telmelix.utils.exceptions;

/**
 * Thrown when a pack's stored locked state can't be decrypted.
 */
public class PackageLockedStateDecodeException extends Exception {
    public PackageLockedStateDecodeException(String message) {
        super(message);
    }

    public PackageLockedStateDecodeException(String message, Throwable cause) {
        super(message, cause);
    }
}

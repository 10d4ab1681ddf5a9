/*
 * Stand-in for svg-android's parse error (com.larvalabs.svgandroid), which no registry serves.
 */
package com.larvalabs.svgandroid;

public class SVGParseException extends Exception {
    public SVGParseException(String message) {
        super(message);
    }

    public SVGParseException(Throwable cause) {
        super(cause);
    }
}

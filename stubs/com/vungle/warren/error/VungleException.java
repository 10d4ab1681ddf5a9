/*
 * Stand-in for the Vungle SDK (com.vungle.warren), which no registry serves. It loads no ad: every
 * load reports "no fill" through the callback that the caller registers.
 */
package com.vungle.warren.error;

public class VungleException extends Exception {
    public static final int NO_SERVE = 1;
    public static final int AD_UNAVAILABLE = 10;

    private final int exceptionCode;

    public VungleException(int code) {
        super(code == NO_SERVE ? "No ad available (no fill)" : "Ad unavailable");
        this.exceptionCode = code;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}

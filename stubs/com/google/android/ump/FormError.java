/*
 * Stand-in for Google's User Messaging Platform (com.google.android.ump), which no registry serves.
 * It answers as a user who has not consented: consent is required, no form can be shown, and ads
 * may not be requested.
 */
package com.google.android.ump;

public class FormError {
    public static final int INTERNAL_ERROR = 1;

    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}

package com.tappx.ads;

/**
 * Holds the result of some operation: either a value or an error.
 * Check isSuccess to know which one is set.
 */
public class Result2 {
    /**
     * Exactly one of value and error is meaningful. Use isSuccess to tell which.
     */
    public final Object value;
    public final RequestError error;

    public static Result2 ofError(RequestError error) {
        return new Result2(error);
    }

    public static Result2 ofValue(Object value) {
        return new Result2(value);
    }

    /**
     * Success means there is no error, so a value result counts as success even when its value is
     * null.
     */
    public boolean isSuccess() {
        return error == null;
    }

    private Result2(Object value) {
        this.value = value;
        this.error = null;
    }

    private Result2(RequestError error) {
        this.value = null;
        this.error = error;
    }

    public interface SuccessCallback {
        void onSuccess(Object val);
    }

    public interface ErrorCallback {
        void onError(RequestError err);
    }
}

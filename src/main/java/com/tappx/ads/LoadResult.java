package com.tappx.ads;

/**
 * Holds the result of an ad load: either a value with its listener, or an error.
 * Check isSuccess to know which one is set.
 */
public class LoadResult {
    public final Object value;
    public final LoadFailure error;
    public final AdLoadHolder.LoadListener listener;

    /**
     * The only mutable field. It starts as false.
     */
    public boolean done = false;

    public static LoadResult ofError(LoadFailure error) {
        return new LoadResult(error);
    }

    public static LoadResult ofValue(Object value, AdLoadHolder.LoadListener listener) {
        return new LoadResult(value, listener);
    }

    /**
     * Success means there is no error. The value may still be null.
     */
    public boolean isSuccess() {
        return error == null;
    }

    private LoadResult(Object value, AdLoadHolder.LoadListener listener) {
        this.value = value;
        this.listener = listener;
        this.error = null;
    }

    private LoadResult(LoadFailure error) {
        this.value = null;
        // Error results never carry a listener.
        this.listener = null;
        this.error = error;
    }

    public interface LoadErrorCallback {
        void onError(LoadFailure err);
    }
}

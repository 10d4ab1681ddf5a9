package com.tappx.ads;

/**
 * Failure of an ad server request, with the kind of failure.
 */
public class RequestError extends Exception {
    public enum ErrorType {
        PARSE_ERROR
    }

    public final ErrorType type;

    public RequestError(ErrorType type) {
        super(type.name());
        this.type = type;
    }
}

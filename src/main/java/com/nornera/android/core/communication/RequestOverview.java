package com.nornera.android.core.communication;

/**
 * What is known of one finished server request: when it was sent, where, how long it took, the
 * body sizes, its error if any and the connection it went over. Null marks an unknown value.
 */
public class RequestOverview
{
    private final Long timestamp;
    private final String requestUrl;
    private final Long duration;
    private final Long requestBodySize;
    private final Long responseBodySize;
    private final String requestErrorMessage;
    private final String connectionType;
    private final String connectionSubtype;

    public RequestOverview(Long timestamp, String requestUrl, Long duration, Long requestBodySize,
            Long responseBodySize, String requestErrorMessage, String connectionType,
            String connectionSubtype)
    {
        this.timestamp = timestamp;
        this.requestUrl = requestUrl;
        this.duration = duration;
        this.requestBodySize = requestBodySize;
        this.responseBodySize = responseBodySize;
        this.requestErrorMessage = requestErrorMessage;
        this.connectionType = connectionType;
        this.connectionSubtype = connectionSubtype;
    }

    public Long getTimestamp() { return timestamp; }

    public String getRequestUrl() { return requestUrl; }

    public Long getDuration() { return duration; }

    public Long getRequestBodySize() { return requestBodySize; }

    public Long getResponseBodySize() { return responseBodySize; }

    public Boolean hasRequestError() { return requestErrorMessage != null; }

    public String requestErrorMessage() { return requestErrorMessage; }

    public String getConnectionType() { return connectionType; }

    public String getConnectionSubtype() { return connectionSubtype; }
}

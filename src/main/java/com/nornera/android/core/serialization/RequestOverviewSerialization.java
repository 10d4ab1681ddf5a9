/*
 * Flattens a RequestOverview into a map of Serializable values under fixed snake_case keys. The
 * timestamp is always put, while every other field is added only when its value is not null. A
 * consumer must therefore treat a missing key as an absent value rather than expect a null entry.
 */
package com.nornera.android.core.serialization;

import com.nornera.android.core.communication.RequestOverview;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class RequestOverviewSerialization
{

    private static final String TIMESTAMP_KEY = "ts";
    private static final String DURATION_KEY = "request_duration";
    private static final String REQUEST_BODY_SIZE_KEY = "request_body_size";
    private static final String RESPONSE_BODY_SIZE_KEY = "response_body_size";
    private static final String REQUEST_ERROR_KEY = "request_error";
    private static final String REQUEST_ERROR_MESSAGE_KEY = "request_error_message";
    private static final String SERVICE_URL_KEY = "service_url";
    private static final String CONNECTION_SUBTYPE_KEY = "connection_subtype";
    private static final String CONNECTION_TYPE_KEY = "connection_type";

    public static Map<String, Serializable> toMap(RequestOverview requestOverview)
    {
        Map<String, Serializable> serialization = new HashMap<>();

        // Put directly without the null check, so the ts key is always present.
        serialization.put(TIMESTAMP_KEY, requestOverview.getTimestamp());
        putIfNotNull(serialization, SERVICE_URL_KEY, requestOverview.getRequestUrl());

        putIfNotNull(serialization, DURATION_KEY, requestOverview.getDuration());
        putIfNotNull(serialization, REQUEST_BODY_SIZE_KEY, requestOverview.getRequestBodySize());
        putIfNotNull(serialization, RESPONSE_BODY_SIZE_KEY, requestOverview.getResponseBodySize());

        // The error flag and its message are stored separately, so either one can appear without
        // the other.
        putIfNotNull(serialization, REQUEST_ERROR_KEY, requestOverview.hasRequestError());
        putIfNotNull(serialization, REQUEST_ERROR_MESSAGE_KEY,
                requestOverview.requestErrorMessage());

        putIfNotNull(serialization, CONNECTION_SUBTYPE_KEY, requestOverview.getConnectionSubtype());
        putIfNotNull(serialization, CONNECTION_TYPE_KEY, requestOverview.getConnectionType());

        return serialization;
    }

    private static void putIfNotNull(
            Map<String, Serializable> map,
            String key,
            Serializable value)
    {
        // A null key is skipped as well, although every caller passes one of the constants.
        if (key != null && value != null)
        {
            map.put(key, value);
        }
    }

}

/*
 * Sends a RequestSpec as a low-priority network request and ignores the reply. The URL, body and
 * method come from the spec, headers start empty and case-insensitive, and any response parses to
 * an empty successful result, so callers only learn whether the send succeeded or failed.
 */
package com.tappx.ads;

import java.util.Map;
import java.util.TreeMap;

/*
 * Sends the request described by a RequestSpec; the response is ignored.
 */
class BodyRequest extends BaseRequest {
    private final RequestSpec request;

    protected BodyRequest(RequestSpec request, Result2.SuccessCallback rs, Result2.ErrorCallback rf) {
        super(rs, rf);

        this.request = request;

        setRetryPolicy(new RetryPolicy(10000, 0, 0.0F).a(false));
        setPriority(Priority.LOW);
    }

    @Override
    protected Result2 parseNetworkResponse(NetworkResponse response) {
        return Result2.ofValue(null);
    }

    @Override
    public byte[] getBody() {
        final String postParams = request.getBody();
        // A null spec body is sent as an empty array rather than as no body.
        return postParams != null ? postParams.getBytes() : new byte[]{};
    }

    @Override
    public Map getHeaders() {
        return new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    }

    @Override
    public Method getMethod() {
        // Any spec method other than POST, including null, is sent as GET.
        return request.getMethod() == RequestSpec.Method.POST ? Method.POST : Method.GET;
    }

    @Override
    public String getUrl() {
        return request.getUrl();
    }
}

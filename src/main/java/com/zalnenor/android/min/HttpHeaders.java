/*
 * Stores HTTP headers under lower-cased names, so lookups ignore the case of a header name. get
 * returns only the first value of a header. Equality and hashing depend only on the underlying
 * map.
 */
package com.zalnenor.android.min;

import java.util.List;
import java.util.Map;

public final class HttpHeaders {
    public final CaseInsensitiveMap<String, String> map = new CaseInsensitiveMap<>();

    public HttpHeaders() {
    }

    public HttpHeaders(Map<String, List<String>> headers) {
        this();
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            // Entries with a null key are skipped. Every other entry keeps its full value list
            // under the lower-cased name.
            if (header.getKey() != null) {
                String key = (String) (normalizeKey(header.getKey()));
                map.put(key, header.getValue());
            }
        }
    }

    /**
     * Only strings are lower-cased, so "Content-Type" becomes "content-type". Any other object is
     * returned as it is.
     */
    public static Object normalizeKey(final Object key) {
        if (key instanceof String) {
            final String s = (String) key;
            return s.toLowerCase();
        }

        return key;
    }

    public final String get(final String key) {
        List<String> list = map.get((String) normalizeKey(key));
        // Returns null when the header is absent or its list is empty. For values [a, b] it
        // returns "a".
        return (list != null && !list.isEmpty()) ? list.get(0) : null;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HttpHeaders headers = (HttpHeaders) o;
        return map.equals(headers.map);
    }

    @Override
    public final int hashCode() {
        return map.hashCode();
    }
}

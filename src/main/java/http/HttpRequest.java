/*
 * Builds a GET URL from a base and a parameter map, sends it over HTTPS with the headers added
 * through addHeader, and returns the status code and the UTF-8 body as an HttpResponse. execute
 * joins the query through appendQuery and buildQuery. It then opens the connection with 10-second
 * connect and read timeouts and reads the body with readStream. It closes the stream and the
 * connection on both the success and the failure path.
 */
package http;

import com.ixlevia.telmelix.utils.AppLogger;

import com.google.firebase.crashlytics.internal.concurrency.CrashlyticsWorkers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import javax.net.ssl.HttpsURLConnection;

import kotlin.reflect.jvm.internal.impl.resolve.constants.wHA.EJsEtzLmxzxECL;

public class HttpRequest {
    /**
     * Filled only by addHeader. Because it is a HashMap, the send order is unspecified and a
     * repeated name keeps its last value.
     */
    private final Map<String, String> headers;
    private final Map<String, String> params;
    private final String url;

    /**
     * The parameter map is stored by reference, so changes made to it before execute show up in
     * the URL.
     */
    public HttpRequest(String str, Map<String, String> map) {
        this.url = str;
        this.params = map;
        this.headers = new HashMap<>();
    }

    /**
     * An empty map gives an empty string. Keys go in as
     * given and only values are URL-encoded. A null value becomes empty, so {q="a b", x=null}
     * gives "q=a+b&x=", in map iteration order.
     */
    private String buildQuery(Map<String, String> map) throws UnsupportedEncodingException {
        Iterator<Entry<String, String>> it = map.entrySet().iterator();
        StringBuilder sb = new StringBuilder();
        if (!it.hasNext()) {
            return "";
        }
        Entry<String, String> next = it.next();
        sb.append(next.getKey());
        sb.append("=");
        sb.append(next.getValue() != null ? URLEncoder.encode(next.getValue(), "UTF-8") : "");
        while (it.hasNext()) {
            Entry<String, String> entry = it.next();
            sb.append("&");
            sb.append(entry.getKey());
            sb.append("=");
            sb.append(entry.getValue() != null ? URLEncoder.encode(entry.getValue(), "UTF-8") : "");
        }
        return sb.toString();
    }

    private String appendQuery(String str, Map<String, String> map) throws UnsupportedEncodingException {
        String buildQuery = buildQuery(map);
        if (buildQuery.isEmpty()) {
            return str;
        }
        if (str.contains("?")) {
            if (!str.endsWith("&")) {
                buildQuery = "&" + buildQuery;
            }
            StringBuilder sb = new StringBuilder();
            sb.append(str);
            sb.append(buildQuery);
            return sb.toString();
        }
        StringBuilder builder = new StringBuilder();
        builder.append(str);
        builder.append("?");
        builder.append(buildQuery);
        return builder.toString();
    }

    /**
     * Decodes UTF-8 in 8192-char chunks until read returns -1. It does not close the stream;
     * execute does that.
     */
    private String readStream(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        char[] buffer = new char[8192];
        StringBuilder sb = new StringBuilder();
        while (true) {
            int read = bufferedReader.read(buffer);
            if (read == -1) {
                return sb.toString();
            }
            sb.append(buffer, 0, read);
        }
    }

    public HttpResponse execute() throws IOException {
        // This check runs before any URL is built or any connection is opened.
        CrashlyticsWorkers.checkNotMainThread();
        InputStream inputStream = null;
        HttpsURLConnection httpsURLConnection = null;
        String str = null;
        int responseCode;
        try {
            String appendQuery = appendQuery(this.url, this.params);
            AppLogger.getLogger().i(EJsEtzLmxzxECL.PIJVz + appendQuery);
            // The cast means only https URLs work. An http URL throws ClassCastException, which
            // goes through the catch below.
            httpsURLConnection = (HttpsURLConnection) new URL(appendQuery).openConnection();
            httpsURLConnection.setReadTimeout(10000);
            httpsURLConnection.setConnectTimeout(10000);
            httpsURLConnection.setRequestMethod("GET");
            for (Entry entry : this.headers.entrySet()) {
                httpsURLConnection.addRequestProperty((String) entry.getKey(), (String) entry.getValue());
            }
            httpsURLConnection.connect();
            responseCode = httpsURLConnection.getResponseCode();
            // For error statuses getInputStream throws an IOException, so the caller gets that
            // exception instead of an HttpResponse carrying the code.
            inputStream = httpsURLConnection.getInputStream();
            if (inputStream != null) {
                str = readStream(inputStream);
            }
        } catch (Throwable th) {
            // Releases whatever was opened before the failure, then rethrows the same throwable
            // unchanged.
            if (inputStream != null) {
                inputStream.close();
            }
            if (httpsURLConnection != null) {
                httpsURLConnection.disconnect();
            }
            throw th;
        }
        if (inputStream != null) {
            inputStream.close();
        }
        // Non-null here, because reaching this point means openConnection succeeded.
        httpsURLConnection.disconnect();
        return new HttpResponse(responseCode, str);
    }

    /**
     * Returns this for chaining. Headers count only if added before execute.
     */
    public HttpRequest addHeader(String name, String value) {
        this.headers.put(name, value);
        return this;
    }
}

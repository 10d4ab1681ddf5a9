/*
 * Batches analytics events per topic and posts them as JSON to a stats endpoint. queueEvent
 * formats each event and appends it to a list keyed by the app prefix plus the event name. It
 * schedules a main-thread handler message on a topic's first event, or whenever immediate delivery
 * is asked for. The handler removes the whole list for that topic, wraps it with uid, vcode and
 * A/B version into one body, and hands the blocking HTTP upload to a thread pool. sendPush posts a
 * separate payload the same way to a push endpoint. When debug is enabled, events are only logged
 * and never queued.
 */
package com.ixlevia.telmelix.utils.stats;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.utils.FileIOTools;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import logging.Logger2;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PureAnalytics implements AnalyticsTracker {
    /**
     * Static and shared by all instances. It is read when a batch is built, not when its events
     * were queued.
     */
    public static String uid= "";
    private final Gson gson;

    private OkHttpClient httpClient;

    private static final MediaType JSON_MEDIA_TYPE = MediaType.get("application/json; charset=utf-8");

    private final String appPrefix;

    /**
     * Maps each topic to its event strings that have not been sent yet. It is guarded by
     * synchronizing on the map itself, because both queueEvent and the main-thread handler touch
     * it.
     */
    private final Map<String, List<String>> pendingEvents = new HashMap<>();
    private final Executor executor = Executors.newCachedThreadPool();

    private String vcode = "";
    /**
     * Sent only when greater than 1, so a value of 0 or 1 leaves ab_test_version out of the body.
     */
    private int abTestVersion;


    public PureAnalytics(Gson gson, String appPrefix) {
        this.gson = gson;
        this.appPrefix = appPrefix;
    }

    @Override
    public void init() {

    }

    @Override
    public void logSimpleEvent(String name, boolean immediately) {
        queueEvent(name, "", immediately);
    }

    @Override
    public void logNestedEvent(String name, String category, Map<String, String> data, boolean immediately) {
        if (TextUtils.isEmpty(category)) {
            queueEvent(name, gson.toJson(data), immediately);
        } else {
            // A category wraps the data under its name: category "menu" with {"a":"b"} gives
            // {"menu":{"a":"b"}}.
            queueEvent(name, "{\"" + category + "\":" + gson.toJson(data) + "}", immediately);
        }
    }

    @Override
    public void logEventWithParams(String name, Map<String, String> params, boolean immediately) {
        queueEvent(name, gson.toJson(params), immediately);
    }

    @Override
    public void logEventDelayed(String name) {
        StatsDefaults.logEventDelayed(this, name);
    }

    @Override
    public void logNestedEventDelayed(String name, String category, Map data) {
        StatsDefaults.logNestedEventDelayed(this, name, category, data);
    }

    @Override
    public void logEventWithParamsDelayed(String name, Map data) {
        StatsDefaults.logEventWithParamsDelayed(this, name, data);
    }

    public void queueEvent(String eventName, String eventData, boolean immediately) {
        String topic = appPrefix + eventName;

        // When debug is enabled, the method stops here after logging, so nothing is queued or
        // uploaded.
        if (AppCore.isDebugEnabled()) {
            Logger2.d("::::log: " + topic + " " + eventData + " " + immediately);
        } else {
            String countryCode = AppCore.getPreferences().getString("COUNTRY_CODE");
            // Each event becomes {"timestamp":T,"country":"C","object":D}. Country is omitted when
            // no code is stored, and an empty D is written as the string "".
            String event = "{\"timestamp\":" + System.currentTimeMillis();

            if (!TextUtils.isEmpty(countryCode)) {
                event += ", \"country\":\"" + countryCode + "\"";
            }

            event += ",\"object\":" + (TextUtils.isEmpty(eventData) ? "\"\"" : eventData) + "}";

            synchronized (pendingEvents) {
                List<String> arr = pendingEvents.get(topic);
                // The first event of a topic always schedules a send
                boolean schedule = immediately;
                // Later events of a topic whose list is still pending just join that list and go
                // with the message already scheduled, unless they ask for immediate delivery.
                if (arr == null) {
                    arr = new LinkedList<>();
                    pendingEvents.put(topic, arr);

                    schedule = true;
                }

                arr.add(event);

                if (schedule) {
                    Message message = handler.obtainMessage(0, topic);
                    // A delayed first event waits 5 seconds so that more events can batch. An
                    // immediate event is sent at once, and the older delayed message later finds
                    // no list and returns.
                    if (immediately) {
                        handler.sendMessage(message);
                    } else {
                        handler.sendMessageDelayed(message, 5000);
                    }
                }
            }
        }
    }

    /**
     * Builds one shared client lazily with 30-second timeouts; the lock stops two upload threads
     * from each creating one.
     */
    private void createHttpClient() {
        synchronized (this) {
            if (httpClient == null) {
                httpClient = new OkHttpClient.Builder()
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .writeTimeout(30, TimeUnit.SECONDS)
                        .build();
            }
        }
    }

    /**
     * Bound to the main looper, so message handling runs one message at a time on the main thread
     * while uploads run on the executor.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        private void uploadEvents(String json, String topic, String timestamp) {
            RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, json);

            String relativeUrl = "https://stats.analytics.example/api/v1/" + topic;
            String signStr = "/api/v1/" + topic + timestamp + json;

            if (AppCore.isDebugEnabled()) {
                Logger2.d(signStr);
            }

            // The signature comes from the native getHash, given the path plus the timestamp and
            // the full signing string. It goes into the URL together with the same timestamp that
            // is sent in the body.
            String hash = getHash("/api/v1/" + topic + timestamp, signStr);
            String url = relativeUrl + "/" + hash + "/" + timestamp;

            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();

            Response response = null;
            try {
                createHttpClient();
                response = httpClient
                        .newCall(request)
                        .execute();
                if (AppCore.isDebugEnabled()) {
                    Logger2.d("request " + topic + " executed");
                }
            } catch (IOException | IllegalStateException e) {
                if (AppCore.isDebugEnabled()) {
                    Logger2.e(e);
                }
            } finally {
                FileIOTools.close(response);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                String topic = (String) msg.obj;

                List<String> events;
                synchronized (pendingEvents) {
                    // Removing the list under the lock hands the whole list to this message;
                    // events queued afterwards start a fresh list and schedule their own message.
                    events = pendingEvents.remove(topic);
                }

                // Null when an earlier message for the same topic already drained the list.
                if (events == null) return;

                // Example body:
                // {"timestamp":T,"uid":"U","vcode":"V","ab_test_version":"2","events":[E1,E2]},
                // with vcode and ab_test_version present only when set.
                String timestamp = String.valueOf(System.currentTimeMillis());
                StringBuilder bodyBuilder = new StringBuilder()
                        .append("{\"timestamp\":").append(timestamp)
                        .append(",");
                bodyBuilder
                        .append("\"uid\":")
                        .append("\"")
                        .append(uid)
                        .append("\",");
                if (!TextUtils.isEmpty(vcode)) {
                    bodyBuilder
                            .append("\"vcode\":")
                            .append("\"")
                            .append(vcode)
                            .append("\",");
                }
                if (abTestVersion > 1) {
                    bodyBuilder
                            .append("\"ab_test_version\":")
                            .append("\"")
                            .append(abTestVersion)
                            .append("\",");
                }
                bodyBuilder.append("\"events\":[");

                String separator = "";
                for (String evt : events) {
                    bodyBuilder.append(separator).append(evt);
                    separator = ",";
                }
                bodyBuilder.append("]}");

                String json = bodyBuilder.toString();

                if (AppCore.isDebugEnabled()) {
                    Logger2.d(json);
                }

                // OkHttp's execute blocks, so the upload runs on the pool rather than on the main
                // thread.
                executor.execute(() -> uploadEvents(json, topic, timestamp));
            } catch (Exception e) {
                if (AppCore.isDebugEnabled()) {
                    Logger2.e(e);
                }
            }
        }
    };

    public native String getHash(String api, String data);

    private void sendPushRequest(String json, String time) {
        createHttpClient();
        RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, json);

        String signStr = "/push/v1/" + time + "secret";
        if (AppCore.isDebugEnabled()) {
            Logger2.d(signStr);
        }

        // Signs the push path plus the time through the same native getHash and puts the hash and
        // the time in the URL.
        String hash = getHash("/push/v1/" + time, signStr);
        String url = "https://push.analytics.example/push/v1/" + hash + "/" + time;
        if (AppCore.isDebugEnabled()) {
            Logger2.d(url);
        }
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        Response response = null;
        try {
            response = httpClient
                    .newCall(request)
                    .execute();
        } catch (Exception e) {
            Logger2.e(e);
        } finally {
            FileIOTools.close(response);
        }
    }

    public void sendPush(String json) {
        // The timestamp is taken when sendPush is called, not when the pool thread runs the
        // request.
        String timestamp = String.valueOf(System.currentTimeMillis());

        if (AppCore.isDebugEnabled()) {
            Logger2.d(json);
        }

        executor.execute(() -> sendPushRequest(json, timestamp));
    }

    public void setAbTestVersion(int abTestVersion) {
        this.abTestVersion = abTestVersion;
    }

    public void setVcode(String vcode) {
        this.vcode = vcode;
    }
}

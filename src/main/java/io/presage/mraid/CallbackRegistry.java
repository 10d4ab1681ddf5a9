package io.presage.mraid;

import do_.f;
import do_.int_.a.b;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class CallbackRegistry {
    public static final CallbackRegistry INSTANCE = new CallbackRegistry();
    /**
     * Synchronized so register, dispatch and unregister may run on different threads; each id
     * holds at most one callback.
     */
    private static final Map<String, b<CallbackEvent, f>> listeners = Collections.synchronizedMap(new LinkedHashMap());

    private CallbackRegistry() {
    }

    public static void register(String callbackId, b<? super CallbackEvent, f> callback) {
        Map map = listeners;
        // Registering again under the same id replaces the earlier callback.
        map.put(callbackId, callback);
    }

    public static void dispatch(CallbackEvent event) {
        b<CallbackEvent, f> callback = listeners.get(event.getCallbackId());
        // An event whose id has no callback is dropped without error.
        if (callback != null) {
            callback.a(event);
        }
    }

    public static void unregister(String callbackId) {
        listeners.remove(callbackId);
    }
}

/*
 * Keeps one process-wide table that maps callback ids to listener functions, and sends each
 * CallbackEvent to the listener stored under that event's id. Callers register an id, dispatch
 * events, then unregister the id; an event whose id has no listener is dropped.
 */
package io.presage.mraid;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class CallbackRegistry {
    public static final CallbackRegistry INSTANCE = new CallbackRegistry();
    private static final Map<String, Function1<CallbackEvent, Unit>> listeners = Collections.synchronizedMap(new LinkedHashMap());

    private CallbackRegistry() {
    }

    /**
     * Registering the same id again replaces the earlier listener.
     */
    public static void register(String callbackId, Function1<? super CallbackEvent, Unit> callback) {
        Map map = listeners;
        map.put(callbackId, callback);
    }

    public static void dispatch(CallbackEvent event) {
        Function1<CallbackEvent, Unit> callback = listeners.get(event.getCallbackId());
        if (callback != null) {
            callback.invoke(event);
        }
    }

    public static void unregister(String callbackId) {
        listeners.remove(callbackId);
    }
}

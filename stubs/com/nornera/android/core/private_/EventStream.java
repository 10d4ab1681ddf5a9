/*
 * Stand-in for the nornera SDK core's event stream: no SDK module
 * subscribes here, so the stream keeps the last event posted of each kind.
 */
package com.nornera.android.core.private_;

import java.util.HashMap;
import java.util.Map;

public final class EventStream
{
    private final Map<Class<?>, Object> lastEvents = new HashMap<>();

    public synchronized void post(Object event)
    {
        lastEvents.put(event.getClass(), event);
    }
}

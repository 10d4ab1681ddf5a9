/*
 * Stand-in for the nornera location SDK's event: a location service
 * has started its components.
 */
package com.nornera.android.location.private_;

public final class ServiceStartedEvent
{
    public final long time = System.currentTimeMillis();
}

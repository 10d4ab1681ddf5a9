/*
 * Stand-in for the nornera location SDK's event: a location service
 * has stopped its components.
 */
package com.nornera.android.location.private_;

public final class ServiceStoppedEvent
{
    public final long time = System.currentTimeMillis();
}

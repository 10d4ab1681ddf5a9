package com.nornera.android.core.private_;

/**
 * A running request that can be called off; its listener then hears nothing more.
 */
public interface CancellableRequest
{
    void cancel();
}

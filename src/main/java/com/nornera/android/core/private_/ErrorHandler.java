package com.nornera.android.core.private_;

/**
 * Receives what a {@link Task} threw.
 */
public interface ErrorHandler
{
    void onError(Throwable t) throws Throwable;
}

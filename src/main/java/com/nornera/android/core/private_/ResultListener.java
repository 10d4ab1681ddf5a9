package com.nornera.android.core.private_;

/**
 * Result of an asynchronous request: a value, or the failure.
 */
public interface ResultListener<T>
{
    void onSuccess(T value);

    void onFailure(RequestException failure);
}

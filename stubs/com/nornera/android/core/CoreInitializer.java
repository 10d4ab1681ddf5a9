/*
 * Stand-in for the nornera SDK core's initializer: it keeps the
 * application context that the SDK's components run with.
 */
package com.nornera.android.core;

import android.content.Context;

public final class CoreInitializer
{
    private static Context context;

    private CoreInitializer()
    {
    }

    public static synchronized void initialize(Context context)
    {
        CoreInitializer.context = context.getApplicationContext();
    }

    public static synchronized Context getContext()
    {
        return context;
    }
}

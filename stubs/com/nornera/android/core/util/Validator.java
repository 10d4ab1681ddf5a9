/*
 * Stand-in for the nornera SDK core's Validator: the Android version
 * checks that the location services call.
 */
package com.nornera.android.core.util;

import android.os.Build;

public final class Validator
{
    private Validator()
    {
    }

    public static boolean isAboveOrEqualsAndroid26()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}

/*
 * Stand-in for the IAB Open Measurement SDK's (com.iab.omid.library.yoc, which no registry serves)
 * screen-state holder: it keeps whether the screen is
 * off and whether the app is in the background, and from both whether the ad sessions are hidden.
 * Nothing is measured or sent.
 */
package com.iab.omid.library.yoc.internal;

import android.content.Context;
import android.util.Log;

import java.lang.ref.WeakReference;

public final class ScreenState {
    public static final ScreenState INSTANCE = new ScreenState();

    /** The application context the OM SDK was activated with. */
    public WeakReference<Context> context;
    public boolean screenOff;
    public boolean appInBackground;
    private boolean sessionsHidden;

    private ScreenState() {
    }

    public void update(boolean screenOff, boolean appInBackground) {
        boolean hidden = screenOff || appInBackground;
        if (hidden != sessionsHidden) {
            sessionsHidden = hidden;
            Log.d("OMID", hidden ? "ad sessions hidden" : "ad sessions visible");
        }
    }
}

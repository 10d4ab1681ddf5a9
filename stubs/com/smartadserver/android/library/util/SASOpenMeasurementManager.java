/*
 * Stand-in for a piece of the Smart AdServer display SDK (com.smartadserver.android), which no
 * registry serves; its servers answer nothing here.
 * The SDK's Open Measurement manager, which SASOpenMeasurementManagerImpl implements: one
 * measurement session per ad view.
 */
package com.smartadserver.android.library.util;

import android.content.Context;
import android.view.View;

import java.util.HashMap;
import java.util.List;

public abstract class SASOpenMeasurementManager {
    /** Activates Open Measurement. */
    public abstract void c(Context context);

    /** The ad's HTML with the OM SDK script added. */
    public abstract String d(String html);

    /** Starts (or returns) the session of an ad view, with its verification scripts. */
    public abstract AdViewSession e(View view, List<HashMap<String, String>> scriptsInfo);

    /** The session of an ad view, or null. */
    public abstract AdViewSession b(View view);

    /** One ad view's measurement session. */
    public interface AdViewSession {
        /** skipped */
        void a();

        /** adds a friendly obstruction */
        void b(View view);

        /** video started: duration and volume */
        void c(float videoDuration, float initialVolume);

        /** finishes the session */
        void d();

        /** player state: fullscreen or normal */
        void e(boolean fullscreen);

        /** video loaded: skip offset and auto play */
        void f(float skipOffset, boolean autoPlay);

        /** paused */
        void g();

        /** third quartile */
        void h();

        /** midpoint */
        void i();

        /** volume changed */
        void j(float volume);

        /** resumed */
        void k();

        /** first quartile */
        void l();

        /** impression */
        void m();

        void onVideoComplete();
    }
}

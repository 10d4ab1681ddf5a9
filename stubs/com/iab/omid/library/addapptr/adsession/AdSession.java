/*
 * Stand-in for the IAB Open Measurement SDK (com.iab.omid.library.addapptr), which no registry
 * serves. Sessions and events are kept in memory; nothing is measured or sent.
 */
package com.iab.omid.library.addapptr.adsession;

import android.view.View;

import com.iab.omid.library.addapptr.Omid;

public final class AdSession {
    private final AdSessionConfiguration configuration;
    private final AdSessionContext context;
    private View adView;
    private boolean started;
    private boolean finished;

    private AdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        this.configuration = configuration;
        this.context = context;
    }

    public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        if (!Omid.isActive()) {
            throw new IllegalStateException("Method called before OM SDK activation");
        }
        return new AdSession(configuration, context);
    }

    public void registerAdView(View view) {
        if (!finished) {
            adView = view;
        }
    }

    public void start() {
        started = !finished;
    }

    public void finish() {
        finished = true;
        adView = null;
    }

    boolean isStarted() {
        return started && !finished;
    }
}

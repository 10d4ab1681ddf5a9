/*
 * Stand-in for the IAB Open Measurement SDK (com.iab.omid.library.yoc), which no registry serves.
 * A session keeps its ad view and its friendly obstructions in memory; nothing is measured or sent.
 */
package com.iab.omid.library.yoc.adsession;

import android.view.View;

import com.iab.omid.library.yoc.Omid;

import java.util.LinkedHashMap;
import java.util.Map;

public final class AdSession {
    private final AdSessionConfiguration configuration;
    private final AdSessionContext context;
    private final Map<View, FriendlyObstructionPurpose> friendlyObstructions = new LinkedHashMap<>();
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
        if (configuration == null || context == null) {
            throw new IllegalArgumentException("AdSessionConfiguration and AdSessionContext must be given");
        }
        return new AdSession(configuration, context);
    }

    public void registerAdView(View view) {
        if (!finished) {
            adView = view;
        }
    }

    /** A view already added keeps one entry; its purpose is updated. */
    public void addFriendlyObstruction(View view, FriendlyObstructionPurpose purpose, String detailedReason) {
        if (finished) {
            return;
        }
        if (view == null) {
            throw new IllegalArgumentException("FriendlyObstruction is null");
        }
        friendlyObstructions.put(view, purpose);
    }

    public void removeAllFriendlyObstructions() {
        if (!finished) {
            friendlyObstructions.clear();
        }
    }

    public void start() {
        started = !finished;
    }

    public void finish() {
        finished = true;
        started = false;
        adView = null;
        friendlyObstructions.clear();
    }
}

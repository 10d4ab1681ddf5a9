/*
 * Stand-in for the Vungle SDK (com.vungle.warren), which no registry serves. It loads no ad: every
 * load reports "no fill" through the callback that the caller registers.
 */
package com.vungle.warren;

import android.content.Context;

import com.vungle.warren.error.VungleException;

import java.util.HashSet;
import java.util.Set;

public final class Vungle {
    public enum Consent { OPTED_IN, OPTED_OUT }

    /** Placements with a loaded ad: none ever loads here. */
    static final Set<String> LOADED = new HashSet<>();
    private static String appId;
    private static Consent consent;
    private static String consentMessageVersion;

    private Vungle() {
    }

    public static void init(String id, Context context, InitCallback callback) {
        appId = id;
        callback.onSuccess();
    }

    public static boolean canPlayAd(String placementId) {
        return LOADED.contains(placementId);
    }

    public static void loadAd(String placementId, LoadAdCallback callback) {
        callback.onError(placementId, new VungleException(VungleException.NO_SERVE));
    }

    public static void playAd(String placementId, AdConfig config, PlayAdCallback callback) {
        callback.onError(placementId, new VungleException(VungleException.AD_UNAVAILABLE));
    }

    /** Returns null unless the placement has a loaded ad, which never happens here. */
    public static VungleNativeAd getNativeAd(String placementId, AdConfig config, PlayAdCallback callback) {
        return null;
    }

    public static void updateConsentStatus(Consent status, String messageVersion) {
        consent = status;
        consentMessageVersion = messageVersion;
    }
}

/*
 * Chooses the base download URL for a pack by its class. Posters packages use the biz path, video
 * effect packages use the videoeffects path, and everything else uses the ps path. Each getter
 * returns a new single-element array on every call.
 */
package com.ixlevia.telmelix.net;

import com.ixlevia.telmelix.data.PackItem;
import com.ixlevia.posters.data.PostersPackage;
import com.ixlevia.videoeffects.data.VideoEffectPackage;

public class PsUrlProvider extends UrlProvider {

    private static final String PS_BASE_URL = "https://cdn.vendor.example/";

    private static final String BIZ_BASE_URL = PS_BASE_URL + "biz/20/";

    private static final String VIDEO_EFFECTS_BASE_URL = PS_BASE_URL + "videoeffects/effects/";

    private static String[] getPsBaseUrl() {
        return new String[]{PS_BASE_URL + "ps/"};
    }

    private static String[] getBizBaseUrl() {
        return new String[]{BIZ_BASE_URL};
    }

    private static String[] getVideoEffectsBaseUrl() {
        return new String[]{VIDEO_EFFECTS_BASE_URL};
    }

    @Override
    public String[] getUrls(final PackItem<?> pack) {
        if (pack instanceof PostersPackage) {
            return getBizBaseUrl();
        } else if (pack instanceof VideoEffectPackage) {
            return getVideoEffectsBaseUrl();
        } else {
            return getPsBaseUrl();
        }
    }
}

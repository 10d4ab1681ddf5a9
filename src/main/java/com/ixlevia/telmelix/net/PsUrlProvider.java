/*
 * Chooses the base download URL for a pack by its class. Posters packages use the biz path, video
 * effect packages use the videoeffects path, and everything else uses the ps path. Each getter
 * returns a new single-element array on every call.
 */
package com.ixlevia.telmelix.net;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.PackItem;
import com.ixlevia.posters.data.PostersPackage;
import com.ixlevia.videoeffects.data.VideoEffectPackage;

public class PsUrlProvider extends UrlProvider {

    /** The download server's address, the setting pack_cdn_url. */
    private static String getBaseUrl() {
        return AppCore.getAppContext().getString(R.string.pack_cdn_url);
    }

    private static String[] getPsBaseUrl() {
        return new String[]{getBaseUrl() + "ps/"};
    }

    private static String[] getBizBaseUrl() {
        return new String[]{getBaseUrl() + "biz/20/"};
    }

    private static String[] getVideoEffectsBaseUrl() {
        return new String[]{getBaseUrl() + "videoeffects/effects/"};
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

/*
 * Wraps an AdView from the com.nornera ads library as a BannerAd. load resolves an ad unit through
 * InLocoHelper, builds the view with a type picked from the requested size, attaches a listener
 * and starts the request. The listener later turns library callbacks into the base class's loaded,
 * failed and clicked notifications. The banner field is set in load and shared by getBannerView,
 * pause, resume and unloadInternal, which null-check it because they can run before load has
 * created the view or after load failed early.
 */
package com.taltator.addapptr.ad.banners;

import android.app.Activity;
import android.view.View;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.AdType;
import com.nornera.android.ads.AdView;
import com.nornera.android.ads.AdViewListener;
import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.ad.BannerAd;
import com.taltator.addapptr.ad.networkhelpers.InLocoHelper;
import com.taltator.addapptr.module.TargetingInformation;

public class InLocoBanner extends BannerAd {

    private AdView banner;

    @Override
    public boolean load(Activity activity, String identifier, BannerSize size, TargetingInformation targetingInformation) {
        super.load(activity, identifier, size, targetingInformation);

        String appId;

        try {
            // If the helper throws, the failure is reported through the listener and load returns
            // false, so no AdView is created and banner keeps its previous value.
            appId = InLocoHelper.initAndExtractAdUnit(identifier, activity.getApplication());
        } catch (Exception e) {
            notifyListenerThatAdFailedToLoad(e.getMessage());
            return false;
        }

        banner = new AdView(activity);
        // Only Banner300x250 maps to the medium rectangle type; every other size, leaderboard
        // included, falls back to the small display banner.
        if (size == BannerSize.Banner300x250) {
            banner.setType(AdType.DISPLAY_BANNER_MEDIUM_RECTANGLE);
        } else {
            banner.setType(AdType.DISPLAY_BANNER_SMALL);
        }

        // Choosing what kind of ad we want to receive
        AdRequest request = new AdRequest();
        request.setAdUnitId(appId);

        //Setting the AdListener to the AdView
        banner.setAdListener(createListener());

        //Loading the banner
        banner.loadAd(request);
            // Returning true means only that the request was started; the outcome arrives later
            // through onAdViewReady or onAdError.
            return true;
    }

    private AdViewListener createListener(){

        return new AdViewListener() {
            @Override
            public void onAdError(AdView adView, AdError adError) {
                notifyListenerThatAdFailedToLoad(adError.toString());
            }

            // Called when the user exits from the application.
            @Override
            public void onAdLeftApplication(AdView adView) {
                // Leaving the application is counted as a click, and the pause notification is
                // sent first so listeners see the pause before the click.
                notifyListenerPauseForAd();
                notifyListenerThatAdWasClicked();
            }

            @Override
            public void onAdViewReady(AdView adView) {
                notifyListenerThatAdWasLoaded();
            }
        };
    }

    @Override
    public View getBannerView() {
        return banner;
    }


    @Override
    public void pause() {
        if (banner != null) {
            // The view is paused before the base class pause, while resume runs the base class
            // first, mirroring this order.
            banner.pause(false);
        }
        super.pause();
    }

    @Override
    public void resume(Activity activity) {
        super.resume(activity);
        if (banner != null) {
            banner.resume();
        }
    }


    @Override
    protected void unloadInternal() {
        if (banner != null) {
            banner.destroy();
        }
    }
}

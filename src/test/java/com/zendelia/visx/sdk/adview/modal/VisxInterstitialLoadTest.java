package com.zendelia.visx.sdk.adview.modal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zendelia.visx.sdk.adview.tracker.ActionTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import ads.manager.view.AdViewManager;
import app.quanorel.tracker.ActionTrackerImpl;
import container.AdContainer;
import container.AdContainerView;
import js.AdWebView;

/**
 * J-ad-sdk-screens (VIS.X): the SDK's own tracker starts the interstitial screen once the ad has loaded, and
 * only once; after a failed load no screen starts and the publisher hears the failure.
 */
@RunWith(RobolectricTestRunner.class)
public class VisxInterstitialLoadTest {
    private final List<String> events = new ArrayList<>();
    private Activity host;
    private AdViewManager manager;
    private ActionTrackerImpl tracker;

    @Before
    public void placeInterstitial() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        manager = new AdViewManager();
        manager.setContext(host);
        manager.setAdUnitId("auid-9");
        manager.setInterstitial(true);
        manager.setActionTracker((ActionTracker) Proxy.newProxyInstance(ActionTracker.class.getClassLoader(),
                new Class<?>[]{ActionTracker.class}, (proxy, method, args) -> {
                    events.add(method.getName());
                    return null;
                }));
        AdContainerView adView = new AdContainerView(host);
        AdContainer placement = new AdContainer(host);
        placement.addView(adView);
        host.setContentView(placement);
        manager.setAdViewContainer(adView);
        manager.setModalView(placement);
        AdWebView web = new AdWebView(host, manager.getJsBridge(), manager);
        manager.setAdWebView(web);
        adView.addAdView(web);
        tracker = manager.getActionTrackerImpl();
    }

    @Test
    public void loadedInterstitialStartsItsScreenOnce() {
        tracker.onAdLoadingFinished(manager, "loaded");
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(VisxInterstitialActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("auid-9", started.getStringExtra("ad_unit_id_key"));

        tracker.onAdLoadingFinished(manager, "loaded again");
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void failedInterstitialStartsNoScreen() {
        tracker.onAdLoadingFailed(manager, "no fill", 202, true);
        manager.showInterstitial();

        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals(List.of("onAdLoadingFailed", "onAdLoadingFailed"), events);
    }
}

package com.zendelia.visx.sdk.adview.modal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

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
import container.AdContainer;
import container.AdContainerView;

/**
 * J-ad-sdk-screens (VIS.X): the manager's interstitial and the ad's mraid.expand() open their screens with the
 * ad's own view; the SDK's close region and the ad's mraid.close() finish them and tell the publisher's tracker.
 */
@RunWith(RobolectricTestRunner.class)
public class VisxAdScreensTest {
    private final List<String> events = new ArrayList<>();
    private Activity host;
    private AdViewManager manager;
    private AdContainerView adView;
    private AdContainer placement;

    @Before
    public void placeAd() throws Exception {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        manager = new AdViewManager();
        manager.setContext(host);
        manager.setAdUnitId("auid-7");
        manager.setActionTracker((ActionTracker) Proxy.newProxyInstance(ActionTracker.class.getClassLoader(),
                new Class<?>[]{ActionTracker.class}, (proxy, method, args) -> {
                    events.add(method.getName());
                    return null;
                }));
        adView = new AdContainerView(host);
        placement = new AdContainer(host);
        placement.addView(adView);
        host.setContentView(placement);
        manager.setAdViewContainer(adView);
        manager.setModalView(placement);
        manager.setAdMarkup("<div>VIS.X ad 7</div>");
        manager.initAdView();
    }

    @Test
    public void interstitialShowsTheAdViewAndItsCloseRegionFinishesIt() {
        manager.showInterstitial();
        Intent started = shadowOf(host).getNextStartedActivity();
        VisxInterstitialActivity screen = Robolectric.buildActivity(VisxInterstitialActivity.class, started).setup().get();

        assertFalse(screen.isFinishing());
        assertSame(screen.getWindow().getDecorView(), adView.getRootView());
        assertTrue(manager.getAdWebView().isShown());
        assertTrue(manager.getCloseEventRegion().isShown());

        manager.getCloseEventRegion().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        assertEquals(List.of("onInterstitialClosed", "onAdClosed"), events.subList(events.size() - 2, events.size()));
    }

    @Test
    public void expandedModalShowsTheAdViewAndMraidCloseReturnsIt() {
        manager.setUniversal(false);
        manager.getJsBridge().expand();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(host).getNextStartedActivity();
        VisxExpandAdModalActivity modal = Robolectric.buildActivity(VisxExpandAdModalActivity.class, started).setup().get();

        assertSame(modal.getWindow().getDecorView(), adView.getRootView());
        assertTrue(manager.getAdWebView().isShown());
        assertTrue(events.contains("onAdLeftApplication"));

        manager.getJsBridge().close();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(modal.isFinishing());
        assertSame(placement, adView.getParent());
        assertEquals("onAdClosed", events.get(events.size() - 1));
    }
}

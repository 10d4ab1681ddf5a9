package mraid.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.webkit.WebView;

import com.zendelia.visx.sdk.adview.modal.VisxLandingPageModal;
import com.zendelia.visx.sdk.adview.tracker.ActionTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import ads.manager.view.AdViewManager;
import js.AdWebView;

/**
 * The ad's MRAID calls that leave the ad: a link behind the exit alert the ad set, the in-app landing page, and a
 * calendar event.
 */
@RunWith(RobolectricTestRunner.class)
public class JavaScriptBridgeTest {
    private final List<String> events = new ArrayList<>();
    private Activity host;
    private AdViewManager manager;
    private JavaScriptBridge bridge;

    @Before
    public void placeAd() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        manager = new AdViewManager();
        manager.setContext(host);
        manager.setActionTracker((ActionTracker) Proxy.newProxyInstance(ActionTracker.class.getClassLoader(),
                new Class<?>[]{ActionTracker.class}, (proxy, method, args) -> {
                    events.add(method.getName());
                    return null;
                }));
        bridge = manager.getJsBridge();
        AdWebView web = new AdWebView(host, bridge, manager);
        host.setContentView(web);
        manager.setAdWebView(web);
    }

    @Test
    public void linkWaitsForTheExitAlertTheAdSet() {
        bridge.setExitApplicationAlertData("1", "Leave the app?", "The shop opens.", "Go", "Stay");
        bridge.openInBrowser("https://shop.example/offer");

        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Leave the app?", shadowOf(alert).getTitle().toString());
        assertEquals("Stay", alert.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertNull(shadowOf(host).getNextStartedActivity());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://shop.example/offer"), opened.getData());
        assertTrue(events.containsAll(List.of("onAdClicked", "onAdLeftApplication", "onLandingPageOpened")));

        // Only "true" or "1" enable the alert: anything else clears it and the link opens at once.
        bridge.setExitApplicationAlertData("TRUE", "Leave the app?", "", "Go", "Stay");
        bridge.openInBrowser("https://shop.example/other");
        assertEquals(Uri.parse("https://shop.example/other"), shadowOf(host).getNextStartedActivity().getData());
    }

    @Test
    public void linkWithAPlainPercentSignOpensAsWritten() {
        bridge.openInBrowser("https://shop.example/sale?off=50%");
        assertEquals(Uri.parse("https://shop.example/sale?off=50%"), shadowOf(host).getNextStartedActivity().getData());
    }

    @Test
    public void calendarEventOpensTheCalendarOrTellsTheAd() {
        bridge.createCalendarEvent("7", "Winter sale", "All boots", "Main street", "2026-12-24T10:00:00+01:00",
                "2026-12-24T12:30:00+01:00", "weekly", "2", "1,3", "");
        Intent insert = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("Winter sale", insert.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals(1798102800000L, insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(1798111800000L, insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        assertEquals("FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE", insert.getStringExtra(CalendarContract.Events.RRULE));

        bridge.createCalendarEvent("8", "Sale", "", "", "next friday", "", "", "", "", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(host).getNextStartedActivity());
        assertTrue(shadowOf(manager.getAdWebView()).getLastLoadedUrl().startsWith("javascript:mraid.fireEvent('error'"));
    }

    @Test
    public void inAppLandingPageShowsThePageAndBackClosesIt() {
        bridge.openInAppView("//shop.example/offer");
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals("https://shop.example/offer", started.getStringExtra("url_key"));
        assertTrue(events.containsAll(List.of("onAdClicked", "onLandingPageOpened")));

        VisxLandingPageModal page = Robolectric.buildActivity(VisxLandingPageModal.class, started).setup().get();
        WebView web = (WebView) page.getContainer().getChildAt(0);
        assertEquals("https://shop.example/offer", shadowOf(web).getLastLoadedUrl());
        page.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(0, page.getContainer().getChildCount());
        assertTrue(page.isFinishing());
    }
}

package com.melnoto.sdk.internal.adformats.fullscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.rtb.ViewIds;

/**
 * J-ad-sdk-screens (RTB): the full-screen ad screen shows the markup its SDK hands it; its close button appears
 * after the given delay, and a tap on it finishes the screen and tells the SDK by broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class RTBFullscreenActivityTest
{
    @Test
    public void showsHandedMarkupAndClosesThroughItsButtonAfterTheDelay() throws Exception
    {
        Context app = RuntimeEnvironment.getApplication();
        final List<Intent> finishes = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                finishes.add(intent);
            }
        }, new IntentFilter("MRAID_FULLSCREEN_ACTIVITY_FINISH"), Context.RECEIVER_NOT_EXPORTED);

        String markup = "<html><body><a href=\"mraid://close\">Ad 42</a></body></html>";
        RTBFullscreenActivity.Companion.setAdMarkup(markup);
        Intent intent = new Intent(app, RTBFullscreenActivity.class).putExtra("Close_button_delay", 1);
        RTBFullscreenActivity activity = Robolectric.buildActivity(RTBFullscreenActivity.class, intent).setup().get();

        ViewGroup adView = (ViewGroup) ((ViewGroup) activity.findViewById(ViewIds.adContainer)).getChildAt(0);
        WebView web = (WebView) adView.getChildAt(0);
        assertEquals(markup, shadowOf(web).getLastLoadDataWithBaseURL().data);

        View close = activity.findViewById(ViewIds.closeButton);
        assertEquals(View.GONE, close.getVisibility());
        for (int i = 0; i < 50 && close.getVisibility() != View.VISIBLE; i++)
        {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, close.getVisibility());

        close.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(1, finishes.size());
        assertEquals("", RTBFullscreenActivity.Companion.getAdMarkup());
    }
}

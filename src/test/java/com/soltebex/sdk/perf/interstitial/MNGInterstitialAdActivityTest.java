package com.soltebex.sdk.perf.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.soltebex.sdk.perf.base.BaseAdActivity;
import com.soltebex.sdk.perf.request.MNGRequestAdResponse;
import com.soltebex.sdk.perf.util.ImpressionWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** J-ad-sdk-screens (MNG): the interstitial shows the markup its SDK hands it; the ad's close finishes it and the SDK hears of it. */
@RunWith(RobolectricTestRunner.class)
public class MNGInterstitialAdActivityTest
{
    @Test
    public void showsTheHandedAdAndClosesWhenTheAdAsks()
    {
        String markup = "<html><body><a href=\"mraid://close\">MNG test ad</a></body></html>";
        final List<String> heard = new ArrayList<>();
        BaseAdActivity.AdActivityListener listener = new BaseAdActivity.AdActivityListener()
        {
            @Override
            public void onAdClicked()
            {
                heard.add("clicked");
            }

            @Override
            public void onAdCompleted()
            {
                heard.add("completed");
            }

            @Override
            public void onAdClosed()
            {
                heard.add("closed");
            }
        };
        ActivityController<MNGInterstitialAdActivity> screen = Robolectric.buildActivity(MNGInterstitialAdActivity.class,
                BaseAdActivity.newIntent(RuntimeEnvironment.getApplication(), MNGInterstitialAdActivity.class,
                        new MNGRequestAdResponse(markup, false, 0), listener)).setup();

        ImpressionWebView ad = find(screen.get().getWindow().getDecorView());
        assertEquals(markup, shadowOf(ad).getLastLoadDataWithBaseURL().data);
        assertFalse(screen.get().isFinishing());

        shadowOf(ad).getWebViewClient().shouldOverrideUrlLoading(ad, "mraid://close");
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        assertEquals(List.of("closed"), heard);
    }

    @Test
    public void theCloseButtonGivesWayOnlyToTheAdsOwnClose()
    {
        ActivityController<MNGInterstitialAdActivity> screen = Robolectric.buildActivity(MNGInterstitialAdActivity.class,
                BaseAdActivity.newIntent(RuntimeEnvironment.getApplication(), MNGInterstitialAdActivity.class,
                        new MNGRequestAdResponse("<html><body>MNG test ad</body></html>", false, 0), null)).setup();
        ImpressionWebView ad = find(screen.get().getWindow().getDecorView());
        View close = ((BaseAdActivity.CloseableContainer) ((ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0)).getCloseButton();

        shadowOf(ad).getWebViewClient().shouldOverrideUrlLoading(ad, "mraid://useCustomClose?useCustomClose=true");
        assertEquals(View.GONE, close.getVisibility());
        shadowOf(ad).getWebViewClient().shouldOverrideUrlLoading(ad, "mraid://useCustomClose?useCustomClose=false");
        assertEquals(View.VISIBLE, close.getVisibility());
        screen.pause().stop().destroy();
    }

    private static ImpressionWebView find(View view)
    {
        if (view instanceof ImpressionWebView)
        {
            return (ImpressionWebView) view;
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                ImpressionWebView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null)
                {
                    return found;
                }
            }
        }
        return null;
    }
}

package com.zalnenor.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.zalnenor.android.FeedAdError;
import com.zalnenor.android.InterstitialAdPlaybackListener;
import com.zalnenor.android.R;
import com.zalnenor.android.StandaloneAd;
import com.zalnenor.android.min.StandalonePresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** J-ad-sdk-screens: the FeedAd interstitial shows the ad its presenter holds; back closes it and tells the listener. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdActivityTest {

    @Test
    public void showsPresentersAdAndBackCancelsIt() {
        Context context = RuntimeEnvironment.getApplication();
        TextView creative = new TextView(context);
        creative.setText("feed ad creative");
        List<String> events = new ArrayList<>();
        StandalonePresenter<StandaloneAd> presenter = new StandalonePresenter<>("req-1", new StandaloneAd(creative), new InterstitialAdPlaybackListener() {
            @Override public void onCanceled() { events.add("canceled"); }
            @Override public void onOpened() { events.add("opened"); }
            @Override public void onPlacementComplete() { events.add("complete"); }
            @Override public void onSkipped() { events.add("skipped"); }
            @Override public void onError(FeedAdError error) { events.add("error"); }
        }, true);
        StandalonePresenter.presenters.put("req-1", presenter);

        Intent intent = new Intent(context, InterstitialAdActivity.class).putExtra("requestId", "req-1");
        ActivityController<InterstitialAdActivity> controller = Robolectric.buildActivity(InterstitialAdActivity.class, intent).setup();
        InterstitialAdActivity activity = controller.get();

        assertFalse(activity.isFinishing());
        assertSame(activity.findViewById(R.id.ad_container), creative.getParent());
        assertTrue(creative.isShown());
        assertEquals(List.of("opened"), events);

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(List.of("opened", "canceled"), events);
        controller.destroy();
        assertFalse(StandalonePresenter.presenters.containsKey("req-1"));
        assertFalse(StandalonePresenter.activities.containsKey("req-1"));
    }
}

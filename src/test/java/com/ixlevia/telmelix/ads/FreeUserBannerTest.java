package com.ixlevia.telmelix.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.utils.ActivityHelper;
import com.ixlevia.telmelix.visual.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J-ads, the purchase gate: with nothing bought the subscription packs stay locked, so the ad
 * controller that the application installs fills a screen's banner slot with the house banner
 * (the ad network answers "no ad").
 */
@RunWith(RobolectricTestRunner.class)
public class FreeUserBannerTest {

    @Test
    public void freeUserGetsTheHouseBanner() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        if (!WorkManager.isInitialized()) {
            WorkManager.initialize(context, new Configuration.Builder().build());
        }
        // As the remote config does when it switches ads on.
        AppCore.getPreferences().putBoolean("AD_STATE", true);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // The pack catalog loads in the background; the gate is read once it is ready.
        for (int i = 0; i < 50 && !AppCore.getPackManager().isReady(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(AppCore.getPackManager().isReady());

        RelativeLayout slot = new RelativeLayout(activity);
        slot.setId(R.id.adViewContainer);
        activity.addContentView(slot, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ActivityHelper.showAds(activity);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(AppCore.getPackManager().isPacksFree());
        View banner = slot.findViewById(R.id.banner_placeholder);
        assertTrue(banner instanceof BannerAdPlaceholder);
        assertEquals(View.VISIBLE, banner.getVisibility());
    }
}

package com.ixlevia.telmelix.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.utils.ActivityHelper;
import com.ixlevia.telmelix.visual.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J-ads: the ad controller that the application installs empties a banner slot while the remote config switches ads off. */
@RunWith(RobolectricTestRunner.class)
public class BannerGateTest {

    @Test
    public void bannerSlotIsEmptiedWhileAdsAreOff() {
        Context context = RuntimeEnvironment.getApplication();
        if (!WorkManager.isInitialized()) {
            WorkManager.initialize(context, new Configuration.Builder().build());
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The remote config switches ads off once the start has run.
        AppCore.getPreferences().putBoolean("AD_STATE", false);

        FrameLayout slot = new FrameLayout(activity);
        slot.setId(View.generateViewId());
        slot.addView(new View(activity));
        activity.addContentView(slot, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ActivityHelper.showBanner(activity, slot, slot.getId());
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(ActivityHelper.isAdsAllowed());
        assertEquals(0, slot.getChildCount());
    }
}

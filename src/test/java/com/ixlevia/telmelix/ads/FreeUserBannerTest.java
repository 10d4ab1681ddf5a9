package com.ixlevia.telmelix.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.visual.EditorSession;
import com.ixlevia.telmelix.visual.MainActivity;
import com.ixlevia.telmelix.visual.MainMenuActivity;
import com.ixlevia.telmelix.visual.activities.AddOnsSwipeyTabsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J-ads, the purchase gate: with nothing bought the subscription packs stay locked, so the start
 * screen, the editor hub and the store it opens (Add-ons) show their banner slot with the house banner as they
 * resume (the ad network answers "no ad").
 */
@RunWith(RobolectricTestRunner.class)
public class FreeUserBannerTest {

    @Test
    public void freeUserSeesTheHouseBannerOnTheStartScreenAndInTheStore() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        if (!WorkManager.isInitialized()) {
            WorkManager.initialize(context, new Configuration.Builder().build());
        }
        AppCore.getPreferences().putBoolean("SHOW_PRIVACY_POLICY", false);
        AppCore.getPreferences().putBoolean("SHOW_GDPR", false);
        // As the remote config does when it switches ads on.
        AppCore.getPreferences().putBoolean("AD_STATE", true);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainActivity start = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertHouseBanner(start);
        assertHouseBanner(Robolectric.buildActivity(MainMenuActivity.class).setup().get());

        // The pack catalog loads in the background; the store's gate is read once it is ready.
        for (int i = 0; i < 50 && !AppCore.getPackManager().isReady(); i++) {
            EditorSession.idle(100);
        }
        assertTrue(AppCore.getPackManager().isPacksFree());
        // The store shows this network's banner where the remote config (read at the start) chooses it over Appodeal.
        AppCore.getPreferences().putInt("USE_APPODEAL", 0);
        // Browse, Collage, Empty layer, Add-ons, Camera.
        RecyclerView buttons = EditorSession.find(start.findViewById(R.id.fragment_container), RecyclerView.class);
        buttons.scrollToPosition(3);
        EditorSession.idle();
        buttons.findViewHolderForAdapterPosition(3).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(start).getNextStartedActivity();
        assertHouseBanner(Robolectric.buildActivity(AddOnsSwipeyTabsActivity.class, store).setup().get());
    }

    private static void assertHouseBanner(Activity screen) {
        View banner = screen.findViewById(R.id.adViewContainer).findViewById(R.id.banner_placeholder);
        assertTrue(banner instanceof BannerAdPlaceholder);
        assertEquals(View.VISIBLE, banner.getVisibility());
    }
}

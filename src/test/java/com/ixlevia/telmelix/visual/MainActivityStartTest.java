package com.ixlevia.telmelix.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.main.GalleryActivity;
import com.ixlevia.telmelix.visual.components.PrivacyPolicyFragment;
import com.ixlevia.telmelix.visual.fragment.startscreen.StartScreenHomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/** J-app-init, J-launch, J-home: the launcher intent opens the start screen with its buttons, behind the first-run consent screen; Browse opens the gallery. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityStartTest {

    @Test
    public void launcherShowsTheStartScreenAndBrowseOpensTheGallery() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(context instanceof PSApplication);
        assertNotNull(PSApplication.getAppCore());
        // On a device androidx.startup's provider (manifest) initialises WorkManager; Robolectric runs no provider.
        if (!WorkManager.isInitialized()) {
            WorkManager.initialize(context, new Configuration.Builder().build());
        }

        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // First run: the privacy policy, agreed (box ticked, Let's start), then the consent screen (SHOW_GDPR)
        // over the start screen; Accept, then Continue, come back.
        View policy = ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(PrivacyPolicyFragment.class.getSimpleName())).requireView();
        assertFalse(policy.findViewById(R.id.lets_start).isEnabled());
        policy.findViewById(R.id.checkbox_agree).performClick();
        policy.findViewById(R.id.lets_start).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppCore.getPreferences().getBoolean("SHOW_PRIVACY_POLICY"));
        Intent gdpr = shadowOf(activity).getNextStartedActivity();
        assertEquals(GDPRActivity.class.getName(), gdpr.getComponent().getClassName());
        GDPRActivity consent = Robolectric.buildActivity(GDPRActivity.class, gdpr).setup().get();
        for (int i = 0; i < 1000 && consent.findViewById(R.id.gdpr_accept_button) == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        consent.findViewById(R.id.gdpr_accept_button).performClick();
        consent.findViewById(R.id.gdpr_later_button).performClick();
        assertEquals("1", AppCore.getPreferences().getString("USERS_GDPR_CONSENT"));
        assertFalse(AppCore.getPreferences().getBoolean("SHOW_GDPR"));
        assertEquals(MainActivity.class.getName(), shadowOf(consent).getNextStartedActivity().getComponent().getClassName());
        assertTrue(consent.isFinishing());

        Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(home instanceof StartScreenHomeFragment);
        // The pack catalog loads off the main thread; the background init (stickers, projects, remote config) waits for it.
        for (int i = 0; i < 100 && !AppCore.getPackManager().isReady(); i++) {
            Thread.sleep(100);
        }
        assertTrue(AppCore.getPackManager().isPackDataLoaded());
        View screen = activity.getWindow().getDecorView();
        ArrayList<View> found = new ArrayList<>();
        for (int text : new int[]{R.string.browse, R.string.collages, R.string.empty}) {
            found.clear();
            screen.findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
            assertFalse(found.isEmpty());
        }

        // What the start screen shows, as a PNG (the README's start command).
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Start screen: " + png.getAbsolutePath());

        found.clear();
        screen.findViewsWithText(found, activity.getString(R.string.browse), View.FIND_VIEWS_WITH_TEXT);
        View button = found.get(0);
        while (!(button.getParent() instanceof RecyclerView)) {
            button = (View) button.getParent();
        }
        // Browse, Collage, Empty layer, Add-ons, Camera: the list scrolls past the last three.
        assertEquals(5, ((RecyclerView) button.getParent()).getAdapter().getItemCount());
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), next.getComponent().getClassName());
    }

    /** J-launch: the first-run consent screen, turned while it shows, shows its choice again. */
    @Test
    public void theConsentScreenShowsItsChoiceAgainAfterARotation() throws Exception {
        org.robolectric.android.controller.ActivityController<GDPRActivity> consent = Robolectric.buildActivity(GDPRActivity.class).setup();
        consent.recreate();
        for (int i = 0; i < 1000 && consent.get().findViewById(R.id.gdpr_accept_button) == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(consent.get().findViewById(R.id.gdpr_accept_button));
    }
}

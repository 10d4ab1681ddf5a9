package com.ixlevia.telmelix.visual;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.util.ArrayList;

/**
 * J-camera: the start screen's Camera button asks the camera app for a photo into a file of the app's
 * provider; the photo taken opens in the editor hub.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreenCameraTest {

    @Test
    public void photoTakenOpensInTheEditorHub() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        if (!WorkManager.isInitialized()) {
            WorkManager.initialize(context, new Configuration.Builder().build());
        }
        // Past the first run: the policy and the consent were answered.
        AppCore.getPreferences().putBoolean("SHOW_PRIVACY_POLICY", false);
        AppCore.getPreferences().putBoolean("SHOW_GDPR", false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(R.string.browse), View.FIND_VIEWS_WITH_TEXT);
        View button = found.get(0);
        while (!(button.getParent() instanceof RecyclerView)) {
            button = (View) button.getParent();
        }
        // Browse, Collage, Empty layer, Add-ons, Camera.
        RecyclerView buttons = (RecyclerView) button.getParent();
        buttons.scrollToPosition(4);
        EditorSession.idle();
        buttons.findViewHolderForAdapterPosition(4).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera app writes the photo into the given file.
        try (OutputStream out = context.getContentResolver().openOutputStream(output)) {
            out.write(new byte[] {1, 2, 3});
        }
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainMenuActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(output.toString(), next.getStringExtra("FILE_URI"));
    }

    /** The start screen rebuilt while the camera app is open (the screen turned) still opens the photo taken. */
    @Test
    public void photoTakenOpensInTheEditorHubAfterTheScreenIsRebuilt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        if (!WorkManager.isInitialized()) {
            WorkManager.initialize(context, new Configuration.Builder().build());
        }
        AppCore.getPreferences().putBoolean("SHOW_PRIVACY_POLICY", false);
        AppCore.getPreferences().putBoolean("SHOW_GDPR", false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The Camera button of an installed pack's photo grid.
        controller.get().onCamera(controller.get(), -1);
        shadowOf(Looper.getMainLooper()).idle();
        Intent camera = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        MainActivity rebuilt = controller.recreate().get();
        shadowOf(rebuilt).receiveResult(camera, Activity.RESULT_OK, null);

        Intent next = shadowOf(rebuilt).getNextStartedActivity();
        assertEquals(MainMenuActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(output.toString(), next.getStringExtra("FILE_URI"));
    }
}

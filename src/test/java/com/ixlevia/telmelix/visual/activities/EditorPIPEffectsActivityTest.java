package com.ixlevia.telmelix.visual.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.data.PIPEffectCookies;
import com.ixlevia.telmelix.utils.PhotoHolderManager;
import com.ixlevia.telmelix.visual.EditorSession;
import com.ixlevia.telmelix.visual.MainMenuActivity;
import com.ixlevia.telmelix.visual.MainMenuActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** J-pip: the first built-in PIP effect tapped in the effects panel, apply: the history gains operation 14 holding that effect. */
@RunWith(RobolectricTestRunner.class)
public class EditorPIPEffectsActivityTest {

    @Test
    public void builtInEffectIsAppliedAsAPipOperation() throws Exception {
        int before = EditorSession.open();
        EditorPIPEffectsActivity activity = Robolectric.buildActivity(EditorPIPEffectsActivity.class).setup().get();
        EditorSession.idle(1000);

        RecyclerView effects = EditorSession.find(activity.findViewById(R.id.fragment_container_3), RecyclerView.class);
        effects.findViewHolderForAdapterPosition(0).itemView.performClick();
        EditorSession.idle(1000);
        activity.findViewById(R.id.apply_button).performClick();
        EditorSession.awaitFinish(activity);

        EditorSession.assertSaved(activity, before, 14);
        List<Operation> operations = AppCore.getOperationsManager().getOperations();
        assertEquals(1300, ((PIPEffectCookies) operations.get(operations.size() - 1).cookie()).getId());
    }

    /**
     * Opened from the hub on a red | white photo, the first effect (a round window, pip_mask_00, in the frame pip_front_00)
     * shows the photo inside the frame's ring over the background, on the screen, in the photo the hub gets back and in the saved photo.
     */
    @Test
    public void effectShowsThePhotoInsideItsFrame() throws Exception {
        PhotoHolderManager.getInstance().clear();
        EditorSession.loadPhoto(400, 200);
        int before = AppCore.getOperationsManager().getOperations().size();
        AppCore.getPreferences().putBoolean("SAVE_PROJECT_STATE", false);
        MainMenuActivity hub = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        EditorSession.idle(1000);
        Intent tool = MainMenuActivityTest.click(hub, R.string.pip_effects);
        EditorPIPEffectsActivity activity = Robolectric.buildActivity(EditorPIPEffectsActivity.class, tool).setup().get();
        EditorSession.idle(1000);
        RecyclerView effects = EditorSession.find(activity.findViewById(R.id.fragment_container_3), RecyclerView.class);
        effects.findViewHolderForAdapterPosition(0).itemView.performClick();
        EditorSession.idle(1000);

        // The preview: the photo (2:1) fills the poster's width; the ring (radius 0.45 of its height) around its centre.
        View poster = activity.findViewById(R.id.operations_component);
        Bitmap shown = Bitmap.createBitmap(poster.getWidth(), poster.getHeight(), Bitmap.Config.ARGB_8888);
        poster.draw(new Canvas(shown));
        int w = shown.getWidth();
        int h = shown.getHeight();
        assertColor(Color.RED, shown.getPixel(w * 2 / 5, h / 2));
        assertColor(Color.WHITE, shown.getPixel(w * 3 / 5, h / 2));
        assertColor(0xFF61BDD8, shown.getPixel(w / 2, h / 2 - w * 22 / 100));
        assertColor(Color.RED, shown.getPixel(w / 20, h / 2));

        activity.findViewById(R.id.apply_button).performClick();
        EditorSession.awaitFinish(activity);
        EditorSession.assertSaved(activity, before, 14);
        EditorSession.assertPixel(0.4f, 0.5f, Color.RED);
        EditorSession.assertPixel(0.6f, 0.5f, Color.WHITE);
        EditorSession.assertPixel(0.5f, 0.06f, 0xFF61BDD8);
        EditorSession.assertPixel(0.05f, 0.5f, Color.RED);

        // Saved from the hub, the recorded operation (the op-14 algorithm on the photo) places frame and photo the same way.
        MainMenuActivityTest.save(hub);
        Bitmap saved = BitmapFactory.decodeFile(PSApplication.getPhotoPathSlot().getPath().getPath());
        assertColor(Color.RED, saved.getPixel(160, 100));
        assertColor(Color.WHITE, saved.getPixel(240, 100));
        assertColor(0xFF61BDD8, saved.getPixel(200, 12));
        assertColor(Color.RED, saved.getPixel(20, 100));
    }

    /** Opened from the hub, Apply or back before an effect is chosen: the screen closes with nothing to save, the history as it was. */
    @Test
    public void leftBeforeAnEffectIsChosenClosesWithNothingSaved() throws Exception {
        int before = EditorSession.open();
        MainMenuActivity hub = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        EditorSession.idle(1000);
        Intent tool = MainMenuActivityTest.click(hub, R.string.pip_effects);
        for (int path = 0; path < 2; path++) {
            EditorPIPEffectsActivity activity = Robolectric.buildActivity(EditorPIPEffectsActivity.class, tool).setup().get();
            EditorSession.idle(1000);
            if (path == 0) activity.findViewById(R.id.apply_button).performClick();
            else activity.getOnBackPressedDispatcher().onBackPressed();
            EditorSession.awaitFinish(activity);
            assertTrue(activity.isFinishing());
            assertEquals(before, AppCore.getOperationsManager().getOperations().size());
        }
    }

    private static void assertColor(int expected, int pixel) {
        assertTrue(String.format("%08x, not %08x", pixel, expected), Math.abs(Color.red(pixel) - Color.red(expected)) <= 2
                && Math.abs(Color.green(pixel) - Color.green(expected)) <= 2 && Math.abs(Color.blue(pixel) - Color.blue(expected)) <= 2);
    }
}

package com.ixlevia.telmelix.visual.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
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
import com.ixlevia.telmelix.visual.viewmodel.PipEffectsViewModel;
import com.mikepenz.fastadapter.FastAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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

    /**
     * In a 320x470 dp window, from the hub, by fingers put down at the centres of the shown controls: each panel's list stays
     * above its bar, inside the window. The effects panel's flips turn the photo; Background opens the backgrounds panel, whose
     * flips turn the background; back, Frames opens the frames panel, a frame is picked, and its apply saves operation 14 with it.
     */
    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void panelsKeepTheirBarsInsideASmallWindowAndAFramePickedByTouchIsApplied() throws Exception {
        int before = EditorSession.open();
        MainMenuActivity hub = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        EditorSession.idle(1000);
        EditorPIPEffectsActivity activity = Robolectric.buildActivity(EditorPIPEffectsActivity.class,
                MainMenuActivityTest.click(hub, R.string.pip_effects)).setup().get();
        EditorSession.idle(1000);
        PipEffectsViewModel pip = new ViewModelProvider(activity).get(PipEffectsViewModel.class);
        View panels = activity.findViewById(R.id.fragment_container_3);
        tapShown(panels.findViewById(R.id.flip_horizontal_button));
        tapShown(panels.findViewById(R.id.flip_vertical_button));
        assertTrue(pip.getImageFlipH() && pip.getImageFlipV());

        tapShown(panels.findViewById(R.id.pip_background_button));
        assertWithin(panels.findViewById(R.id.recycler_view), panels.getRootView());
        assertWithin(panels.findViewById(R.id.blur_scroll_bar), panels.getRootView());
        tapShown(panels.findViewById(R.id.flip_horizontal_button));
        tapShown(panels.findViewById(R.id.flip_vertical_button));
        assertTrue(pip.getBackgroundTextureFlipH() && pip.getBackgroundTextureFlipV());
        activity.getOnBackPressedDispatcher().onBackPressed();
        EditorSession.idle(1000);

        tapShown(panels.findViewById(R.id.pip_frames_button));
        RecyclerView frames = panels.findViewById(R.id.recycler_view);
        View frame = frames.findViewHolderForAdapterPosition(0).itemView;
        assertWithin(frame, frames);
        long frameId = ((FastAdapter<?>) frames.getAdapter()).getItem(0).getIdentifier();
        tapShown(frame);
        tapShown(panels.findViewById(R.id.apply_button));
        EditorSession.awaitFinish(activity);
        PIPEffectCookies saved = (PIPEffectCookies) EditorSession.assertSaved(activity, before, 14).cookie();
        assertTrue(saved.isModeFrames());
        assertEquals(frameId, saved.getId());
    }

    /** The control lies inside the window; a finger is put down at its centre. */
    private static void tapShown(View control) throws InterruptedException {
        assertWithin(control, control.getRootView());
        EditorSession.tapWhereShown(control);
        EditorSession.idle(1000);
    }

    /** The view is shown and lies inside the outer view (its list, or the window). */
    private static void assertWithin(View view, View outer) {
        int[] at = new int[2];
        int[] outerAt = new int[2];
        view.getLocationInWindow(at);
        outer.getLocationInWindow(outerAt);
        assertTrue(view + " at " + at[0] + "," + at[1] + " " + view.getWidth() + "x" + view.getHeight() + " outside " + outer,
                view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 && at[0] >= outerAt[0] && at[1] >= outerAt[1]
                        && at[0] + view.getWidth() <= outerAt[0] + outer.getWidth() && at[1] + view.getHeight() <= outerAt[1] + outer.getHeight());
    }

    private static void assertColor(int expected, int pixel) {
        assertTrue(String.format("%08x, not %08x", pixel, expected), Math.abs(Color.red(pixel) - Color.red(expected)) <= 2
                && Math.abs(Color.green(pixel) - Color.green(expected)) <= 2 && Math.abs(Color.blue(pixel) - Color.blue(expected)) <= 2);
    }
}

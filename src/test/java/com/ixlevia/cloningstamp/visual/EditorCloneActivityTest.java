package com.ixlevia.cloningstamp.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.visual.EditorSession;
import com.ixlevia.telmelix.visual.MainMenuActivity;
import com.ixlevia.telmelix.visual.MainMenuActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J-clone: a stroke marks the area to clone, the panel's apply shows the clone, apply records operation 105. */
@RunWith(RobolectricTestRunner.class)
public class EditorCloneActivityTest {

    @Test
    public void cloneIsAppliedAsOperation105() throws Exception {
        int before = EditorSession.open();
        Bitmap session = PSApplication.getEditableImage().getBitmap();
        int width = session.getWidth();
        int height = session.getHeight();
        EditorCloneActivity activity = Robolectric.buildActivity(EditorCloneActivity.class).setup().get();
        EditorSession.idle(1000);
        View mask = activity.findViewById(R.id.main_layersPhotoView);
        EditorSession.drag(mask, mask.getWidth() / 4f, mask.getHeight() / 2f, mask.getWidth() / 3f, mask.getHeight() / 2f);
        activity.findViewById(R.id.apply).performClick();
        EditorSession.idle(500);
        View clone = activity.findViewById(R.id.clone_area);
        EditorSession.drag(clone, clone.getWidth() / 4f, clone.getHeight() / 2f, clone.getWidth() * 3 / 4f, clone.getHeight() / 2f);
        EditorSession.tapUntilFinished(activity, R.id.bottom_bar_apply_button);
        EditorSession.assertSaved(activity, before, 105);
        // The result keeps the session photo's size, not the view's.
        Bitmap result = PSApplication.getEditableImage().getBitmap();
        assertEquals(width, result.getWidth());
        assertEquals(height, result.getHeight());
    }

    /** From the hub, the photo shows under the mask panel, where a touch marks the area, and under the clone once the panel closes. */
    @Test
    public void photoShowsUnderTheMaskAndTheClone() throws Exception {
        EditorSession.open();
        MainMenuActivity hub = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        EditorSession.idle(1000);
        Intent tool = MainMenuActivityTest.click(hub, R.string.clone);
        EditorCloneActivity activity = Robolectric.buildActivity(EditorCloneActivity.class, tool).setup().get();
        EditorSession.idle(1000);
        View content = activity.findViewById(android.R.id.content);
        // The left half of the photo, left of the marked area.
        assertEquals(Color.RED, screen(content).getPixel(content.getWidth() / 16, content.getHeight() / 2));
        EditorSession.drag(content, content.getWidth() / 4f, content.getHeight() / 2f, content.getWidth() / 3f, content.getHeight() / 2f);
        activity.getOnBackPressedDispatcher().onBackPressed();
        EditorSession.idle(500);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.clone_area).getVisibility());
        assertEquals(Color.RED, screen(content).getPixel(content.getWidth() / 16, content.getHeight() / 2));
    }

    private static Bitmap screen(View content) {
        Bitmap shown = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
        content.draw(new Canvas(shown));
        return shown;
    }

    /** Back over the clone of a selection asks to save, as the other tools do; apply's progress dialog closes when the work ends. */
    @Test
    public void backAfterASelectionAsksToSaveAndApplyLeavesNoProgressDialog() throws Exception {
        EditorSession.open();
        EditorCloneActivity activity = Robolectric.buildActivity(EditorCloneActivity.class).setup().get();
        EditorSession.idle(1000);
        View mask = activity.findViewById(R.id.main_layersPhotoView);
        EditorSession.drag(mask, mask.getWidth() / 4f, mask.getHeight() / 2f, mask.getWidth() / 3f, mask.getHeight() / 2f);
        activity.findViewById(R.id.apply).performClick();
        EditorSession.idle(500);

        activity.onBackPressed();
        EditorSession.idle(1000);
        assertFalse(activity.getContentDialog().isAdded());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("SimpleDialog"));

        EditorSession.tapUntilFinished(activity, R.id.bottom_bar_apply_button);
        EditorSession.idle(500);
        assertFalse(activity.getContentDialog().isAdded());
    }

    /** The cut-out mode (as the collage starts it) records operation 107, and what the stroke left out is transparent. */
    @Test
    public void cutOutKeepsTheMarkedAreaOnATransparentBackground() throws Exception {
        int before = EditorSession.open();
        Intent intent = new Intent().putExtra("TRANSPARENT_BACKGROUND", true).putExtra("SAVE_WITH_TRANSPARENT_BG", true);
        EditorCloneActivity activity = Robolectric.buildActivity(EditorCloneActivity.class, intent).setup().get();
        EditorSession.idle(1000);
        View mask = activity.findViewById(R.id.main_layersPhotoView);
        EditorSession.drag(mask, mask.getWidth() / 4f, mask.getHeight() / 2f, mask.getWidth() / 3f, mask.getHeight() / 2f);
        activity.findViewById(R.id.apply).performClick();
        EditorSession.idle(500);
        EditorSession.tapUntilFinished(activity, R.id.bottom_bar_apply_button);
        EditorSession.assertSaved(activity, before, 107);
        Bitmap result = PSApplication.getEditableImage().getBitmap();
        assertEquals(0, Color.alpha(result.getPixel(result.getWidth() - 1, result.getHeight() - 1)));
    }

    /** Back after a stroke on the mask leaves no progress dialog over the screen. */
    @Test
    public void backAfterAMaskStrokeLeavesNoProgressDialog() throws Exception {
        EditorSession.open();
        EditorCloneActivity activity = Robolectric.buildActivity(EditorCloneActivity.class).setup().get();
        EditorSession.idle(1000);
        View mask = activity.findViewById(R.id.main_layersPhotoView);
        EditorSession.drag(mask, mask.getWidth() / 4f, mask.getHeight() / 2f, mask.getWidth() / 3f, mask.getHeight() / 2f);
        activity.getOnBackPressedDispatcher().onBackPressed();
        EditorSession.idle(1000);
        assertFalse(activity.getContentDialog().isAdded());
    }
}

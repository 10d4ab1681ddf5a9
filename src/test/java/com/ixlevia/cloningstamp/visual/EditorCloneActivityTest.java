package com.ixlevia.cloningstamp.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import co.mobiwise.materialintro.view.MaterialIntroView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.utils.GradientManager;
import com.ixlevia.telmelix.visual.EditorSession;
import com.ixlevia.telmelix.visual.MainMenuActivity;
import com.ixlevia.telmelix.visual.MainMenuActivityTest;
import com.ixlevia.telmelix.visual.components.ColorPaletteView2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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

    /** From the hub in the narrowest window: a touch at the centre of the marking bar's apply goes on to the clone. */
    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void markingApplyTakesATouchInANarrowWindow() throws Exception {
        EditorSession.open();
        EditorCloneActivity activity = markedFromHub();
        hideHints(activity);
        EditorSession.tapWhereShown(activity.findViewById(R.id.apply));
        EditorSession.idle(500);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.clone_area).getVisibility());
    }

    /** From the hub, the Background panel: a gradient dropped by Back, then two gradients and a colour shown behind the cut-out in turn; its apply keeps the colour, which the tool's Apply saves. */
    @Test
    public void backgroundPanelShowsEachPickAndTheToolSavesTheLast() throws Exception {
        int before = EditorSession.open();
        EditorCloneActivity activity = markedFromHub();
        activity.getOnBackPressedDispatcher().onBackPressed();
        EditorSession.idle(500);
        View area = activity.findViewById(R.id.clone_area);
        int photo = behindCutOut(area);
        // The gradient tab lists the gradient packs (the custom one too while a custom gradient is kept), then the gradients.
        int first = GradientManager.getInstance().getGradientTypes().size();
        tap(openBackground(activity), first + 2);
        assertNotEquals(photo, behindCutOut(area));
        activity.onBackPressed();
        EditorSession.idle(500);
        assertEquals(photo, behindCutOut(area));
        assertTrue(activity.findViewById(R.id.bottom_bar_apply_button).isShown());

        RecyclerView gradients = openBackground(activity);
        tap(gradients, first);
        int second = behindCutOut(area);
        tap(gradients, first + 2);
        assertNotEquals(second, behindCutOut(area));
        activity.findViewById(R.id.category_color).performClick();
        EditorSession.idle(500);
        tap(EditorSession.find(activity.findViewById(R.id.options_fragment_container), ColorPaletteView2.class), 3);
        int colour = behindCutOut(area);
        assertNotEquals(second, colour);
        activity.findViewById(R.id.bottom_bar_apply_button).performClick();
        EditorSession.idle(500);
        assertEquals(colour, behindCutOut(area));
        EditorSession.tapUntilFinished(activity, R.id.bottom_bar_apply_button);
        EditorSession.assertSaved(activity, before, 105);
        EditorSession.assertPixel(0.97f, 0.5f, colour);
    }

    /** From the hub, the Background panel's Color tab: a touch on the bar's picker button (not under the palette), then one where the window shows the cut-out's red: red shows behind the cut-out; touches on the panel's apply keep it and the tool's Apply saves it. */
    @Test
    public void backgroundPickerTakesTheCutOutsRed() throws Exception {
        int before = EditorSession.open();
        EditorCloneActivity activity = markedFromHub();
        View content = activity.findViewById(android.R.id.content);
        activity.getOnBackPressedDispatcher().onBackPressed();
        EditorSession.idle(500);
        View area = activity.findViewById(R.id.clone_area);
        openBackground(activity);
        activity.findViewById(R.id.category_color).performClick();
        EditorSession.idle(500);
        hideHints(activity);
        EditorSession.tapWhereShown(activity.findViewById(R.id.bottom_bar_color_picker));
        assertNotEquals(Color.RED, behindCutOut(area));
        int[] at = new int[2];
        content.getLocationInWindow(at);
        float x = at[0] + content.getWidth() * 7 / 24f;
        float y = at[1] + content.getHeight() / 2f;
        // The hints tapped away, then a touch where the window shows the cut-out.
        hideHints(activity);
        EditorSession.drag(activity.getWindow().getDecorView(), x, y, x, y);
        assertEquals(Color.RED, behindCutOut(area));
        EditorSession.tapWhereShown(activity.findViewById(R.id.bottom_bar_apply_button));
        EditorSession.tapWhereShown(activity.findViewById(R.id.bottom_bar_apply_button));
        assertEquals(Color.RED, behindCutOut(area));
        EditorSession.tapUntilFinished(activity, R.id.bottom_bar_apply_button);
        EditorSession.assertSaved(activity, before, 105);
        EditorSession.assertPixel(0.97f, 0.5f, Color.RED);
    }

    /** From the hub's Clone, an area marked by a touch on the photo; gives the tool with its marking panel open. */
    private static EditorCloneActivity markedFromHub() throws InterruptedException {
        MainMenuActivity hub = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        EditorSession.idle(1000);
        EditorCloneActivity activity = Robolectric.buildActivity(EditorCloneActivity.class, MainMenuActivityTest.click(hub, R.string.clone)).setup().get();
        EditorSession.idle(1000);
        View content = activity.findViewById(android.R.id.content);
        EditorSession.drag(content, content.getWidth() / 4f, content.getHeight() / 2f, content.getWidth() / 3f, content.getHeight() / 2f);
        return activity;
    }

    /** The tool's menu item Background opens the panel on its gradient tab; gives the panel's list. */
    private static RecyclerView openBackground(EditorCloneActivity activity) throws InterruptedException {
        tap(activity.findViewById(R.id.recycler_view), 1);
        activity.findViewById(R.id.category_gradient).performClick();
        EditorSession.idle(500);
        return activity.findViewById(R.id.options_fragment_container).findViewById(R.id.recycler_view);
    }

    private static void hideHints(EditorCloneActivity activity) throws InterruptedException {
        View help;
        for (int i = 0; i < 5 && (help = EditorSession.find(activity.getWindow().getDecorView(), MaterialIntroView.class)) != null; i++) {
            EditorSession.drag(help, 5, 5, 5, 5);
        }
    }

    private static void tap(RecyclerView list, int position) throws InterruptedException {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        EditorSession.idle(500);
    }

    /** The clone view's pixel right of the cut-out, on the photo's white half. */
    private static int behindCutOut(View area) {
        return screen(area).getPixel(area.getWidth() * 15 / 16, area.getHeight() / 2);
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

    /** The cut-out mode (as the collage starts it): its Back goes back to the mask; apply records operation 107, and what the stroke left out is transparent. */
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
        activity.findViewById(R.id.back_button).performClick();
        EditorSession.idle(500);
        assertEquals(View.GONE, activity.findViewById(R.id.clone_area).getVisibility());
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

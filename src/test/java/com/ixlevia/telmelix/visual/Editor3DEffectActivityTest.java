package com.ixlevia.telmelix.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import co.mobiwise.materialintro.view.MaterialIntroView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.PSApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** J-3d: a stroke over the subject, the mask panel's apply (the subject pops out), the bar's flips, then apply: the history gains operation 110 and the photo shows the effect. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Editor3DEffectActivityTest {

    @Test
    public void poppedOutSubjectIsAppliedAsOperation110() throws Exception {
        int before = EditorSession.open();
        Bitmap session = PSApplication.getEditableImage().getBitmap();
        int width = session.getWidth();
        int height = session.getHeight();
        Editor3DEffectActivity activity = Robolectric.buildActivity(Editor3DEffectActivity.class).setup().get();
        EditorSession.idle(1000);

        View photo = activity.findViewById(R.id.main_layersPhotoView);
        EditorSession.drag(photo, photo.getWidth() * 0.2f, photo.getHeight() * 0.4f, photo.getWidth() * 0.4f, photo.getHeight() * 0.6f);
        activity.findViewById(R.id.apply).performClick();
        EditorSession.idle(1000);
        // Each of the bar's flips mirrors what the effect view shows.
        View area = activity.findViewById(R.id.clone_area);
        Bitmap shown = shown(area);
        activity.findViewById(R.id.menu_flip_horizontal).performClick();
        Bitmap flipped = shown(area);
        assertFalse(shown.sameAs(flipped));
        activity.findViewById(R.id.menu_flip_vertical).performClick();
        assertFalse(flipped.sameAs(shown(area)));
        EditorSession.tapUntilFinished(activity, R.id.bottom_bar_apply_button);

        EditorSession.assertSaved(activity, before, 110);
        // The popped-out subject casts its shadow: red pixels of the photo's red half turned darker.
        Bitmap result = PSApplication.getEditableImage().getBitmap();
        // The result keeps the session photo's size, not the view's.
        assertEquals(width, result.getWidth());
        assertEquals(height, result.getHeight());
        int shaded = 0;
        for (int x = 0; x < result.getWidth() * 0.45f; x++) {
            for (int y = 0; y < result.getHeight(); y++) {
                int pixel = result.getPixel(x, y);
                shaded += Color.red(pixel) < 230 && Color.green(pixel) < 30 ? 1 : 0;
            }
        }
        assertTrue(shaded > 0);
    }

    /** From the hub, the Background panel's Color tab: its picker button, then a touch where the window shows the cut-out's red: red shows behind it; the panel's apply keeps it, the tool's Apply saves it. */
    @Test
    public void backgroundPickerTakesTheCutOutsRed() throws Exception {
        int before = EditorSession.open();
        MainMenuActivity hub = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        EditorSession.idle(1000);
        Editor3DEffectActivity activity = Robolectric.buildActivity(Editor3DEffectActivity.class, MainMenuActivityTest.click(hub, R.string.filters_3d_effect)).setup().get();
        EditorSession.idle(1000);
        View photo = activity.findViewById(R.id.main_layersPhotoView);
        EditorSession.drag(photo, photo.getWidth() / 4f, photo.getHeight() / 2f, photo.getWidth() / 3f, photo.getHeight() / 2f);
        activity.findViewById(R.id.apply).performClick();
        EditorSession.idle(1000);
        View area = activity.findViewById(R.id.clone_area);
        View item = ((RecyclerView) activity.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(1).itemView;
        tapPastHints(activity, item);
        tapPastHints(activity, activity.findViewById(R.id.category_color));
        tapPastHints(activity, activity.findViewById(R.id.bottom_bar_color_picker));
        assertNotEquals(Color.RED, behindCutOut(area));
        tapPastHints(activity, area, area.getWidth() * 7 / 24f);
        assertEquals(Color.RED, behindCutOut(area));
        tapPastHints(activity, activity.findViewById(R.id.bottom_bar_apply_button));
        tapPastHints(activity, activity.findViewById(R.id.bottom_bar_apply_button));
        assertEquals(Color.RED, behindCutOut(area));
        EditorSession.tapUntilFinished(activity, R.id.bottom_bar_apply_button);
        EditorSession.assertSaved(activity, before, 110);
        EditorSession.assertPixel(0.97f, 0.5f, Color.RED);
    }

    /** The hints tapped away, then a tap where the window shows the view's middle. */
    private static void tapPastHints(Editor3DEffectActivity activity, View view) throws InterruptedException {
        tapPastHints(activity, view, view.getWidth() / 2f);
    }

    private static void tapPastHints(Editor3DEffectActivity activity, View view, float x) throws InterruptedException {
        View help;
        for (int i = 0; i < 5 && (help = EditorSession.find(activity.getWindow().getDecorView(), MaterialIntroView.class)) != null; i++) {
            EditorSession.drag(help, 5, 5, 5, 5);
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        EditorSession.drag(view.getRootView(), at[0] + x, at[1] + view.getHeight() / 2f, at[0] + x, at[1] + view.getHeight() / 2f);
    }

    /** The clone view's pixel right of the cut-out, on the photo's white half. */
    private static int behindCutOut(View area) {
        return shown(area).getPixel(area.getWidth() * 15 / 16, area.getHeight() / 2);
    }

    private static Bitmap shown(View view) {
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(shown));
        return shown;
    }
}

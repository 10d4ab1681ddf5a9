package com.ixlevia.telmelix.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import co.mobiwise.materialintro.view.MaterialIntroView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.data.cookies.MaskAlgorithmCookie;
import com.ixlevia.telmelix.utils.ThemeUtils;
import com.ixlevia.telmelix.visual.components.CustomElementView;
import com.ixlevia.telmelix.visual.components.CustomScrollBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * J-filters: the filters screen lists the categories in a row; a category, one of its filters (Grayscale), apply:
 * operation 0, the photo in grey; another of its filters (Ocean) tints it instead.
 * J-effects: the same screen with TYPE 1 lists the effects, each tile showing its miniature (EffectMiniatureProvider
 * through the app's Glide module: the effect run on the theme's effect background square); one of them, apply: operation 13.
 * Opened from the hub (Belnebex, Effects), the list shows its tiles whole.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorFiltersEffectsActivityTest {

    @Test
    public void filterIsAppliedAsOperation0() throws Exception {
        // The first category's Grayscale: the red half becomes its grey, white stays.
        assertEquals(1, applyFilter(1));
        EditorSession.assertPixel(0.125f, 0.5f, Color.rgb(77, 77, 77));
        EditorSession.assertPixel(0.875f, 0.5f, Color.WHITE);

        // Its Ocean: red turns to a dark red, white to cyan.
        assertEquals(2, applyFilter(2));
        EditorSession.assertPixel(0.125f, 0.5f, Color.rgb(153, 36, 40));
        EditorSession.assertPixel(0.875f, 0.5f, Color.rgb(178, 255, 255));
    }

    /** On a fresh photo, the first category, its filter's tile, apply: gives the filter id saved in operation 0. */
    private static int applyFilter(int filterId) throws Exception {
        int before = EditorSession.open();
        // As InstrumentInfo opens "filters".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorFiltersEffectsActivity.class).putExtra("TYPE", 0);
        EditorFiltersEffectsActivity activity = Robolectric.buildActivity(EditorFiltersEffectsActivity.class, intent).setup().get();
        filterTile(activity, filterId).performClick();
        EditorSession.idle(1000);
        EditorSession.tapUntilFinished(activity, R.id.bottom_bar_apply_button);
        return ((MaskAlgorithmCookie) EditorSession.assertSaved(activity, before, 0).cookie()).getAlgorithmId();
    }

    /** The filters screen's first category, scrolled until the filter's tile shows; gives the tile. */
    private static View filterTile(EditorFiltersEffectsActivity activity, int filterId) throws Exception {
        EditorSession.idle(1000);
        View help = EditorSession.find(activity.getWindow().getDecorView(), MaterialIntroView.class);
        if (help != null) {
            EditorSession.drag(help, 5, 5, 5, 5);
        }

        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.getChildAt(0).performClick();
        EditorSession.idle(500);
        // A filter's tile has the filter's id (the category's tiles around it here are locked pack filters);
        // the list is scrolled until the tile shows.
        View tile = null;
        for (int scroll = 0; tile == null && scroll < 10; scroll++) {
            tile = list.findViewById(filterId);
            if (tile == null) {
                list.scrollBy(list.getWidth() / 2, 0);
                EditorSession.idle();
            }
        }
        return tile;
    }

    /** From the hub, the picked filter's tile tapped again opens the filter's settings (its opacity on the bar). */
    @Test
    public void pickedFilterTappedAgainOpensItsSettings() throws Exception {
        EditorSession.open();
        MainMenuActivity hub = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        EditorSession.idle(1000);
        EditorFiltersEffectsActivity activity = Robolectric.buildActivity(EditorFiltersEffectsActivity.class, MainMenuActivityTest.click(hub, R.string.belnebex)).setup().get();
        filterTile(activity, 1).performClick();
        EditorSession.idle(1000);
        assertFalse(activity.findViewById(R.id.filter_settings_panel).isShown());
        activity.findViewById(R.id.recycler_view).findViewById(1).performClick();
        EditorSession.idle(1000);
        assertTrue(activity.findViewById(R.id.filter_settings_panel).isShown());
        assertTrue(activity.findViewById(R.id.filter_opacity).isSelected());
        // Its slider shows on the bar.
        assertTrue(activity.findViewById(R.id.filter_settings).isShown());
    }

    /** From the hub, Grayscale's settings: Opacity's slider dragged to a quarter, applied: the photo is a quarter grey. */
    @Test
    public void settingsOpacityAtAQuarterGivesAQuarterGrey() throws Exception {
        int before = EditorSession.open();
        MainMenuActivity hub = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        EditorSession.idle(1000);
        EditorFiltersEffectsActivity activity = Robolectric.buildActivity(EditorFiltersEffectsActivity.class, MainMenuActivityTest.click(hub, R.string.belnebex)).setup().get();
        filterTile(activity, 1).performClick();
        EditorSession.idle(1000);
        activity.findViewById(R.id.recycler_view).findViewById(1).performClick();
        EditorSession.idle(1000);
        CustomScrollBar bar = EditorSession.find(activity.findViewById(R.id.filter_settings), CustomScrollBar.class);
        int start = activity.getResources().getDimensionPixelSize(R.dimen.scroll_bar_thumb_size);
        float quarter = start + (bar.getWidth() - start) / 4f;
        EditorSession.drag(bar, quarter, quarter);
        // The first Apply closes the settings, the second saves.
        activity.findViewById(R.id.bottom_bar_apply_button).performClick();
        EditorSession.idle(500);
        EditorSession.tapUntilFinished(activity, R.id.bottom_bar_apply_button);

        EditorSession.assertSaved(activity, before, 0);
        // The grey (.30 r + .59 g + .11 b: 76.5 for red) a quarter over the red: 255 - (255 - 76.5) / 4, 76.5 / 4.
        EditorSession.assertPixel(0.125f, 0.5f, Color.rgb(210, 19, 19));
        EditorSession.assertPixel(0.875f, 0.5f, Color.WHITE);
    }

    @Test
    public void effectIsAppliedAsOperation13() throws Exception {
        int before = EditorSession.open();
        // As InstrumentInfo opens "effects".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorFiltersEffectsActivity.class).putExtra("TYPE", 1);
        EditorFiltersEffectsActivity activity = Robolectric.buildActivity(EditorFiltersEffectsActivity.class, intent).setup().get();
        EditorSession.idle(1000);

        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The effects engine here keeps a plain square as it is (README), so the miniature is the background square.
        CustomElementView miniature = EditorSession.find(list.getChildAt(2), CustomElementView.class);
        Bitmap shown = Bitmap.createBitmap(miniature.getWidth(), miniature.getHeight(), Bitmap.Config.ARGB_8888);
        miniature.draw(new Canvas(shown));
        int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        int background = ThemeUtils.resolveColor(activity, R.attr.effectBgColor);
        assertEquals(Color.alpha(background), Color.alpha(pixel));
        assertEquals(Color.red(background), Color.red(pixel), 4);
        assertEquals(Color.green(background), Color.green(pixel), 4);
        list.getChildAt(2).performClick();
        EditorSession.idle(1000);
        EditorSession.tapUntilFinished(activity, R.id.bottom_bar_apply_button);

        EditorSession.assertSaved(activity, before, 13);
    }

    @Test
    public void tilesShowWholeInTheList() throws Exception {
        EditorSession.open();
        MainMenuActivity hub = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        EditorSession.idle(1000);
        for (int label : new int[] {R.string.belnebex, R.string.effects}) {
            Intent intent = MainMenuActivityTest.click(hub, label);
            EditorFiltersEffectsActivity activity = Robolectric.buildActivity(EditorFiltersEffectsActivity.class, intent).setup().get();
            EditorSession.idle(1000);
            RecyclerView list = activity.findViewById(R.id.recycler_view);
            assertTrue(list.getChildCount() > 0);
            // The part of each tile that the window shows is as high as the tile.
            Rect shown = new Rect();
            for (int i = 0; i < list.getChildCount(); i++) {
                assertTrue(list.getChildAt(i).getGlobalVisibleRect(shown));
                assertEquals(list.getChildAt(i).getHeight(), shown.height());
            }
        }
    }
}

package com.ixlevia.telmelix.visual.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.visual.EditorSession;
import com.ixlevia.telmelix.visual.components.CollageTextEditorView;
import com.ixlevia.telmelix.visual.components.ColorPaletteView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J-text options: on a placed text, the text menu's Fill, Border and Shadow colour its pixels, and its Add, Transform and Delete act. */
@RunWith(RobolectricTestRunner.class)
public class TextEditorOptionsTest {

    private TextEditorActivity activity;

    @Before
    public void placeText() throws Exception {
        EditorSession.open();
        activity = Robolectric.buildActivity(TextEditorActivity.class).setup().get();
        EditorSession.idle(500);
        tapMenu(R.id.menu_enter_text);
        EditorSession.find(activity.findViewById(R.id.edit_text_bottom_bar), EditText.class).setText("Hi");
        activity.findViewById(R.id.bottom_bar_apply_button).performClick();
        EditorSession.idle(500);
    }

    @Test
    public void fillColoursTheText() throws Exception {
        Bitmap before = drawnText();
        // The new text is placed whole in the middle of the photo: the box of its drawn pixels is centred, clear of the edges
        // (the text's font is a random built-in one, and an italic face's slant moves its pixels a few to the right).
        int left = before.getWidth(), top = before.getHeight(), right = -1, bottom = -1;
        for (int x = 0; x < before.getWidth(); x++) {
            for (int y = 0; y < before.getHeight(); y++) {
                if (Color.alpha(before.getPixel(x, y)) > 16) {
                    left = Math.min(left, x);
                    top = Math.min(top, y);
                    right = Math.max(right, x);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        assertTrue(left > 0 && top > 0 && right < before.getWidth() - 1 && bottom < before.getHeight() - 1);
        assertEquals(before.getWidth() / 2f, (left + right) / 2f, 8f);
        assertEquals(before.getHeight() / 2f, (top + bottom) / 2f, 8f);
        tapMenu(R.id.menu_fill);
        assertColoured(before, pickColour(activity.findViewById(R.id.category_color)));
    }

    @Test
    public void borderColoursTheText() throws Exception {
        Bitmap before = drawnText();
        tapMenu(R.id.menu_text_border);
        assertColoured(before, pickColour(activity.findViewById(R.id.category_color)));
    }

    /** Fill's palette lies over its list's place: the photo with the text shows above it, the bar inside the window. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void fillPaletteLeavesThePhotoAndTheBarShown() throws Exception {
        tapMenu(R.id.menu_fill);
        assertPhotoAbovePaletteAndBarShown();
    }

    /** Border, its Fill, then its Color tab: the same in a small window. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void borderColorTabLeavesThePhotoAndTheBarShown() throws Exception {
        tapMenu(R.id.menu_text_border);
        RecyclerView list = activity.findViewById(R.id.recycler_view_container).findViewById(R.id.recycler_view);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        EditorSession.idle(300);
        activity.findViewById(R.id.category_color).performClick();
        EditorSession.idle(300);
        assertPhotoAbovePaletteAndBarShown();
    }

    /** Background, Shapes, a bubble tapped twice: the bubble's options show, and their Color opens the palette. */
    @Test
    public void bubbleColorOpensThePalette() throws Exception {
        tapMenu(R.id.menu_text_background);
        RecyclerView list = ((View) activity.findViewById(R.id.fragment_container).getParent()).findViewById(R.id.recycler_view);
        for (int position : new int[]{2, 1, 1}) {
            list.findViewHolderForAdapterPosition(position).itemView.performClick();
            EditorSession.idle(300);
        }
        View options = activity.findViewById(R.id.secondary_bar);
        ((RecyclerView) options.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(1).itemView.performClick();
        EditorSession.idle(300);
        View palette = EditorSession.find((View) options.getParent(), ColorPaletteView.class);
        assertTrue(palette.isShown() && palette.getHeight() > 0);
    }

    @Test
    public void shadowColoursTheTextAndBackCloses() throws Exception {
        Bitmap before = drawnText();
        tapMenu(R.id.menu_text_shadow);
        RecyclerView options = EditorSession.find(activity.findViewById(R.id.bottom_panel), RecyclerView.class);
        int colour = pickColour(options.getChildAt(2));
        activity.onBackPressed();
        activity.onBackPressed();
        EditorSession.idle(300);
        assertColoured(before, colour);
    }

    @Test
    public void addPlacesAnotherText() throws Exception {
        tapMenu(R.id.bottom_bar_add_button);
        assertEquals(2, textLayers());
    }

    @Test
    public void transformOpensThePositioningAndDeleteRemovesTheText() throws Exception {
        tapMenu(R.id.menu_transform);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("TextOptionsFragment")
                .getChildFragmentManager().findFragmentByTag("TextPositioningOptionsFragment"));
        activity.onBackPressed();
        EditorSession.idle(300);
        tapMenu(R.id.bottom_bar_remove_text);
        assertEquals(0, textLayers());
    }

    /** The placed text as the editor draws it. */
    private Bitmap drawnText() {
        ViewGroup layers = activity.findViewById(R.id.template_view);
        for (int i = 0; i < layers.getChildCount(); i++) {
            View text = layers.getChildAt(i);
            if (text instanceof CollageTextEditorView) {
                Bitmap drawn = Bitmap.createBitmap(text.getWidth(), text.getHeight(), Bitmap.Config.ARGB_8888);
                text.draw(new Canvas(drawn));
                return drawn;
            }
        }
        throw new AssertionError("no text placed");
    }

    /** No pixel of the text had the colour before; now some have it (antialiased edges and shadows near it). */
    private void assertColoured(Bitmap before, int colour) {
        assertEquals(0, EditorSession.pixelsNear(before, colour));
        assertTrue(EditorSession.pixelsNear(drawnText(), colour) > 0);
    }

    /** The photo and its text show above the colour palette, and the whole bottom bar lies inside the window. */
    private void assertPhotoAbovePaletteAndBarShown() {
        Rect photo = new Rect();
        assertTrue(EditorSession.find(activity.findViewById(R.id.template_view), CollageTextEditorView.class).getGlobalVisibleRect(photo));
        View palette = EditorSession.find(activity.findViewById(R.id.fragment_layout), ColorPaletteView.class);
        View bar = activity.findViewById(R.id.bottom_bar);
        int[] paletteAt = new int[2];
        int[] barAt = new int[2];
        palette.getLocationInWindow(paletteAt);
        bar.getLocationInWindow(barAt);
        assertTrue(palette.isShown() && palette.getHeight() > 0 && paletteAt[1] >= photo.bottom);
        assertTrue(bar.getHeight() > 0 && barAt[1] + bar.getHeight() <= bar.getRootView().getHeight());
    }

    private int textLayers() {
        ViewGroup layers = activity.findViewById(R.id.template_view);
        int count = 0;
        for (int i = 0; i < layers.getChildCount(); i++) {
            count += layers.getChildAt(i) instanceof CollageTextEditorView ? 1 : 0;
        }
        return count;
    }

    private void tapMenu(int id) throws InterruptedException {
        EditorSession.tapTextMenu(activity, id);
    }

    /** The option's colour entry, then the fourth colour of the palette; gives that colour. */
    private int pickColour(View entry) throws InterruptedException {
        entry.performClick();
        EditorSession.idle(300);
        ColorPaletteView palette = EditorSession.find(activity.findViewById(R.id.fragment_layout), ColorPaletteView.class);
        palette.onElementClick(3);
        EditorSession.idle(300);
        return palette.getSelectedColor();
    }
}

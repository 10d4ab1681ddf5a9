package com.ixlevia.telmelix.visual.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.MultiTextCookie;
import com.ixlevia.telmelix.data.TextCookie;
import com.ixlevia.telmelix.visual.EditorSession;
import com.ixlevia.telmelix.visual.components.CollageTextEditorView;
import com.ixlevia.telmelix.visual.components.ColorPaletteView;
import com.ixlevia.telmelix.visual.components.ColorPickerLayout;
import com.ixlevia.telmelix.visual.components.ColorPickerPanel;
import com.ixlevia.telmelix.visual.components.EditorTextComponent;
import com.ixlevia.telmelix.visual.components.ScrollBarContainer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/** J-text options: on a placed text, the text menu's Fill, Border and Shadow colour its pixels, and its Add, Transform and Delete act. */
@RunWith(RobolectricTestRunner.class)
public class TextEditorOptionsTest {

    private TextEditorActivity activity;
    private int before;

    @Before
    public void placeText() throws Exception {
        before = EditorSession.open();
        activity = Robolectric.buildActivity(TextEditorActivity.class).setup().get();
        EditorSession.awaitTextMenu(activity);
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

    /**
     * Background, Shapes, a bubble tapped twice: its bar's flips turn the bubble; its options' Color opens the palette, whose
     * add button opens the colour editor and whose picker, over the white half, then over the red half, colours the bubble red.
     */
    @Test
    public void bubbleBarButtonsAct() throws Exception {
        EditorTextComponent text = EditorSession.find(activity.findViewById(R.id.template_view), CollageTextEditorView.class).getComponent();
        tapMenu(R.id.menu_text_background);
        RecyclerView list = ((View) activity.findViewById(R.id.fragment_container).getParent()).findViewById(R.id.recycler_view);
        for (int position : new int[]{2, 1, 1}) {
            list.findViewHolderForAdapterPosition(position).itemView.performClick();
            EditorSession.idle(300);
        }
        tap(R.id.menu_flip_horizontal);
        tap(R.id.menu_flip_vertical);
        assertTrue(text.getCookie().getBubbleFlipHorizontal() && text.getCookie().getBubbleFlipVertical());
        View options = activity.findViewById(R.id.secondary_bar);
        ((RecyclerView) options.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(1).itemView.performClick();
        EditorSession.idle(300);
        View palette = EditorSession.find((View) options.getParent(), ColorPaletteView.class);
        assertTrue(palette.isShown() && palette.getHeight() > 0);
        tap(R.id.bottom_bar_add_button);
        assertTrue(EditorSession.find(activity.getWindow().getDecorView(), ColorPickerPanel.class).isShown());
        activity.onBackPressed();
        EditorSession.idle(300);
        pick();
        assertEquals(Color.RED, text.getBubbleColor());
    }

    /**
     * Background, Shapes, a bubble tapped twice, its Color: the bar's cross drops a palette colour; a colour picked over the
     * red half and a flip, each kept by the bar's Apply, stay, and the text's step holds them.
     */
    @Test
    public void bubbleApplyKeepsAChangeAndCrossDropsIt() throws Exception {
        tapMenu(R.id.menu_text_background);
        RecyclerView list = ((View) activity.findViewById(R.id.fragment_container).getParent()).findViewById(R.id.recycler_view);
        for (int position : new int[]{2, 1, 1}) {
            list.findViewHolderForAdapterPosition(position).itemView.performClick();
            EditorSession.idle(300);
        }
        EditorTextComponent text = EditorSession.find(activity.findViewById(R.id.template_view), CollageTextEditorView.class).getComponent();
        int shown = text.getBubbleColor();
        View options = activity.findViewById(R.id.secondary_bar);
        RecyclerView items = options.findViewById(R.id.recycler_view);
        items.findViewHolderForAdapterPosition(1).itemView.performClick();
        EditorSession.idle(300);
        ColorPaletteView palette = EditorSession.find((View) options.getParent(), ColorPaletteView.class);
        palette.findViewById(R.id.main_tab).performClick();
        palette.onElementClick(3);
        assertTrue(text.getBubbleColor() != shown);
        tap(R.id.bottom_bar_cross_button);
        assertEquals(shown, text.getBubbleColor());
        items.findViewHolderForAdapterPosition(1).itemView.performClick();
        EditorSession.idle(300);
        pick();
        tap(R.id.bottom_bar_apply_button);
        tap(R.id.bottom_bar_apply_button);
        tap(R.id.menu_flip_horizontal);
        tap(R.id.bottom_bar_apply_button);
        tap(R.id.bottom_bar_apply_button);
        TextCookie saved = savedText();
        assertTrue(saved.getBubbleColor() == Color.RED && saved.getBubbleFlipHorizontal());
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

    /**
     * Shadow's bar: the colour button opens the colour editor; the picker button shows the picker over the photo, where a
     * pick over the white half, then over the red half, colours the shadow red; Apply keeps it and closes, the cross closes,
     * and the text's step in the history holds the red shadow.
     */
    @Test
    public void shadowBarButtonsKeepAPickedColour() throws Exception {
        Bitmap plain = drawnText();
        tapMenu(R.id.menu_text_shadow);
        option(2);
        tap(R.id.color_button);
        assertTrue(EditorSession.find(activity.findViewById(R.id.fragment_layout), ColorPickerPanel.class).isShown());
        tap(R.id.bottom_bar_apply_button);
        pick();
        assertColoured(plain, Color.RED);
        for (int i = 0; i < 3; i++) {
            tap(R.id.bottom_bar_apply_button);
        }
        assertNull(openPanel());
        tapMenu(R.id.menu_text_shadow);
        tap(R.id.bottom_bar_cross_button);
        assertNull(openPanel());
        assertEquals(Color.RED, savedText().getShadowColor());
    }

    /**
     * The other panels' bars: Glow's and the move panel's cross close them; Mirror's Apply keeps the mirror and its delete
     * removes it; the mask bar's flip turns the mask; the colour buttons of Border and Glow open the colour editor;
     * Glow's picker colours the glow, which Apply keeps and the text's step holds.
     */
    @Test
    public void otherPanelsBarButtonsAct() throws Exception {
        EditorTextComponent text = EditorSession.find(activity.findViewById(R.id.template_view), CollageTextEditorView.class).getComponent();
        for (int menu : new int[]{R.id.menu_text_glow, R.id.menu_transform}) {
            tapMenu(menu);
            tap(R.id.bottom_bar_cross_button);
            assertNull(openPanel());
        }
        // The mirror's help seen before.
        com.ixlevia.telmelix.core.AppCore.getPreferences().putString("SHOW_MIRROR_HELP", "0");
        for (int button : new int[]{R.id.bottom_bar_apply_button, R.id.bottom_bar_delete_button}) {
            tapMenu(R.id.menu_text_mirror);
            option(1);
            tap(button);
            assertNull(openPanel());
            assertEquals(button == R.id.bottom_bar_apply_button, text.getCookie().isMirrorMode());
        }
        tapMenu(R.id.menu_text_mask);
        tap(R.id.menu_flip_horizontal);
        assertTrue(text.isMaskFlipH());
        tap(R.id.bottom_bar_apply_button);
        tapMenu(R.id.menu_text_border);
        tap(R.id.category_color);
        tap(R.id.color_button);
        assertTrue(EditorSession.find(activity.findViewById(R.id.fragment_layout), ColorPickerPanel.class).isShown());
        closePanel();
        tapMenu(R.id.menu_text_glow);
        option(1);
        tap(R.id.color_button);
        assertTrue(EditorSession.find(activity.findViewById(R.id.fragment_layout), ColorPickerPanel.class).isShown());
        tap(R.id.bottom_bar_apply_button);
        pick();
        for (int i = 0; i < 3; i++) {
            tap(R.id.bottom_bar_apply_button);
        }
        assertNull(openPanel());
        assertEquals(Color.RED, savedText().getGlowColor());
    }

    /**
     * Path: a picked path shows the bar's cross, which takes the path off and closes the panel; a path picked again and
     * applied stays, and the text's step holds it.
     */
    @Test
    public void pathCrossDropsItAndApplyKeepsIt() throws Exception {
        EditorTextComponent text = EditorSession.find(activity.findViewById(R.id.template_view), CollageTextEditorView.class).getComponent();
        for (int button : new int[]{R.id.bottom_bar_cross_button, R.id.bottom_bar_apply_button}) {
            tapMenu(R.id.menu_text_path);
            option(1);
            tap(button);
            assertNull(openPanel());
            assertEquals(button == R.id.bottom_bar_apply_button, text.getTextPathDetails().getTextPath() != null);
        }
        assertEquals(1, savedText().getTextPathCookie().getTextPathId());
    }

    /** Path: a second tap on the picked path opens its options (vertical align, left offset, size) in place of the paths. */
    @Test
    public void pickedPathTappedAgainOpensItsOptions() throws Exception {
        tapMenu(R.id.menu_text_path);
        option(1);
        option(1);
        RecyclerView list = ((View) activity.findViewById(R.id.fragment_layout)).findViewById(R.id.recycler_view);
        assertTrue(((com.mikepenz.fastadapter.FastAdapter<?>) list.getAdapter()).getItem(1) instanceof app.adapters.TextImageItem);
    }

    /** Letter spacing: a drag on its slider spaces the text and enables the reset button, which takes the spacing back to none. */
    @Test
    public void letterSpacingSliderSpacesTheTextAndResetUndoes() throws Exception {
        EditorTextComponent text = EditorSession.find(activity.findViewById(R.id.template_view), CollageTextEditorView.class).getComponent();
        tapMenu(R.id.menu_letter_spacing);
        View bar = ((ScrollBarContainer) activity.findViewById(R.id.scroll_bar_letter_spacing)).scrollBar;
        View reset = activity.findViewById(R.id.reset_button);
        assertTrue(!reset.isEnabled() && text.getCookie().getLetterSpacingMultiplier() == 0f);
        EditorSession.drag(bar, bar.getWidth() * 0.5f, bar.getWidth() * 0.9f);
        assertTrue(reset.isEnabled() && text.getCookie().getLetterSpacingMultiplier() > 0f);
        tap(R.id.reset_button);
        assertTrue(!reset.isEnabled() && text.getCookie().getLetterSpacingMultiplier() == 0f);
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

    /** Fonts: a tapped font's tile shows the check mark and no other tile does; a font tapped next takes the mark from it. */
    @Test
    public void tappedFontAloneShowsTheMark() throws Exception {
        tapMenu(R.id.menu_fonts);
        assertNotNull(markedFont());
        RecyclerView fonts = activity.findViewById(R.id.font_stories);
        List<Integer> unmarked = new ArrayList<>();
        for (int i = 0; i < fonts.getChildCount(); i++) {
            View mark = fonts.getChildAt(i).findViewById(R.id.check_marker);
            if (mark != null && !mark.isShown()) {
                unmarked.add(fonts.getChildAdapterPosition(fonts.getChildAt(i)));
            }
        }
        for (int tapped : unmarked.subList(0, 2)) {
            fonts.findViewHolderForAdapterPosition(tapped).itemView.performClick();
            EditorSession.idle(300);
            for (int i = 0; i < fonts.getChildCount(); i++) {
                View mark = fonts.getChildAt(i).findViewById(R.id.check_marker);
                if (mark != null) {
                    assertEquals(fonts.getChildAdapterPosition(fonts.getChildAt(i)) == tapped, mark.isShown());
                }
            }
        }
    }

    /** Fonts: a tap on the font the text already has closes the list. */
    @Test
    public void tappingTheCurrentFontClosesTheList() throws Exception {
        tapMenu(R.id.menu_fonts);
        View current = markedFont();
        RecyclerView fonts = activity.findViewById(R.id.font_stories);
        current.performClick();
        // The list goes as the screen's posted work runs: waited for, at most 10 s.
        for (int i = 0; i < 100 && fonts.isAttachedToWindow(); i++) {
            EditorSession.idle(100);
        }
        assertFalse(fonts.isAttachedToWindow());
    }

    /** Fonts: two fonts added through the custom fonts entry's picker; a tap on the one the text does not have makes it the text's font. */
    @Test
    public void tappedCustomFontBecomesTheTextsFont() throws Exception {
        tapMenu(R.id.menu_fonts);
        assertNotNull(markedFont());
        RecyclerView fonts = activity.findViewById(R.id.font_stories);
        fonts.scrollToPosition(0);
        EditorSession.idle(300);
        fonts.findViewHolderForAdapterPosition(0).itemView.performClick();
        EditorSession.idle(300);
        Uri[] picked = new Uri[2];
        for (int i = 0; i < 2; i++) {
            File file = new File(activity.getCacheDir(), "font" + i + ".ttf");
            try (InputStream in = activity.getAssets().open(i == 0 ? "fonts/Roboto-Regular.ttf" : "fonts/Roboto-Bold.ttf")) {
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            picked[i] = Uri.fromFile(file);
        }
        ClipData clip = ClipData.newRawUri("", picked[0]);
        clip.addItem(new ClipData.Item(picked[1]));
        Intent result = new Intent();
        result.setClipData(clip);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, result);
        EditorTextComponent text = EditorSession.find(activity.findViewById(R.id.template_view), CollageTextEditorView.class).getComponent();
        int first = AppCore.getEditorCore().findFontByUri(picked[0]).getId();
        int second = AppCore.getEditorCore().findFontByUri(picked[1]).getId();
        // The fonts are added from background work and the last one is given to the text (at most 10 s).
        for (int i = 0; i < 100 && text.getFontId() != second; i++) {
            EditorSession.idle(100);
        }
        assertEquals(second, text.getFontId());
        // The custom fonts page lists the back item, then the newest font first.
        fonts.findViewHolderForAdapterPosition(2).itemView.performClick();
        EditorSession.idle(300);
        assertEquals(first, text.getFontId());
    }

    /**
     * The fonts list's tile that shows the check mark (the current font's, a random built-in one), waited for as the list
     * fills from background work (at most 10 s); the list is scrolled on meanwhile, as a user looks below the shown rows.
     */
    private View markedFont() throws InterruptedException {
        for (int wait = 0; wait < 100; wait++) {
            RecyclerView fonts = activity.findViewById(R.id.font_stories);
            for (int i = 0; fonts != null && i < fonts.getChildCount(); i++) {
                View mark = fonts.getChildAt(i).findViewById(R.id.check_marker);
                if (mark != null && mark.isShown()) {
                    return fonts.getChildAt(i);
                }
            }
            if (fonts != null) {
                fonts.scrollBy(0, fonts.canScrollVertically(1) ? fonts.getHeight() / 2 : -100000);
            }
            EditorSession.idle(100);
        }
        return null;
    }

    private void tap(int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        EditorSession.idle(300);
    }

    /** The open panel's option at the position is tapped. */
    private void option(int position) throws InterruptedException {
        ((RecyclerView) ((View) activity.findViewById(R.id.fragment_layout)).findViewById(R.id.recycler_view)).getChildAt(position).performClick();
        EditorSession.idle(300);
    }

    /** The text menu's open panel, if any. */
    private androidx.fragment.app.Fragment openPanel() {
        return activity.getSupportFragmentManager().findFragmentByTag("TextOptionsFragment").getChildFragmentManager().findFragmentById(R.id.fragment_layout);
    }

    /** Back until the text menu shows again. */
    private void closePanel() throws InterruptedException {
        for (int i = 0; i < 5 && openPanel() != null; i++) {
            activity.onBackPressed();
            EditorSession.idle(300);
        }
    }

    /** The bar's picker button, then a tap on the photo's white half and one on its red half. */
    private void pick() throws InterruptedException {
        tap(R.id.bottom_bar_color_picker);
        ColorPickerLayout picker = activity.findViewById(R.id.color_picker_layout);
        assertTrue(picker.isPickerActive());
        View photo = activity.findViewById(R.id.image_view);
        int[] at = new int[2], photoAt = new int[2];
        picker.getLocationInWindow(at);
        photo.getLocationInWindow(photoAt);
        float y = photoAt[1] - at[1] + photo.getHeight() * 0.1f;
        for (float x : new float[]{0.9f, 0.1f}) {
            x = photoAt[0] - at[0] + photo.getWidth() * x;
            EditorSession.drag(picker, x, y, x, y);
        }
    }

    /** The editor's Apply: the text's step (operation 18) in the history; gives its text. */
    private TextCookie savedText() throws InterruptedException {
        EditorSession.tapUntilFinished(activity, R.id.bottom_bar_apply_button);
        return ((MultiTextCookie) EditorSession.assertSaved(activity, before, 18).cookie()).getTextCookieList().get(0);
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

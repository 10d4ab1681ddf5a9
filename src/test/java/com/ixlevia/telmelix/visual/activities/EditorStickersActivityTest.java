package com.ixlevia.telmelix.visual.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.brush.PathShape2;
import app.overlay.TouchOverlayController;

import com.ixlevia.posters.utils.shift.ShiftDirection;
import com.ixlevia.posters.utils.shift.ShiftListener;
import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.Clipart;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.data.cookies.StickerOperationCookie;
import com.ixlevia.telmelix.utils.StickersStore;
import com.ixlevia.telmelix.visual.EditorSession;
import com.ixlevia.telmelix.visual.MainMenuActivity;
import com.ixlevia.telmelix.visual.MainMenuActivityTest;
import com.ixlevia.telmelix.visual.components.ColorPaletteView;
import com.ixlevia.telmelix.visual.components.ColorPickerPanel;
import com.ixlevia.telmelix.visual.components.StickersView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import svg.SvgDocument;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** J-stickers: a custom sticker (a picked image) opened in the sticker editor, apply: the history gains operation 25 holding that sticker. */
@RunWith(RobolectricTestRunner.class)
public class EditorStickersActivityTest {

    @Test
    public void customStickerAndApplyRecordsTheOperation() throws Exception {
        int before = EditorSession.open();
        Clipart sticker = customSticker();
        EditorStickersActivity activity = openEditor(sticker);
        EditorSession.tapUntilFinished(activity, R.id.bottom_bar_apply_button);

        EditorSession.assertSaved(activity, before, 25);
        List<Operation> operations = AppCore.getOperationsManager().getOperations();
        StickerOperationCookie cookie = (StickerOperationCookie) operations.get(operations.size() - 1).cookie();
        assertEquals(1, cookie.getSvgCookies().size());
        assertEquals(sticker.getId(), cookie.getSvgCookies().get(0).getId());
    }

    /** From the hub's Stickers (a picked image becomes the sticker), the editor's bar is measured and a finger on Apply's centre saves op 25. */
    @Test
    public void applyTakesATouchAtItsCentreFromTheHub() throws Exception {
        int before = EditorSession.open();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "own.png");
        Files.write(file.toPath(), EditorSession.png());
        MainMenuActivity hub = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        EditorSession.idle(1000);
        StickersSwipeyTabsActivity browser = Robolectric.buildActivity(StickersSwipeyTabsActivity.class, MainMenuActivityTest.click(hub, R.string.stickers)).setup().get();
        EditorSession.idle(500);
        ((Toolbar) browser.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_add_from_gallery, 0);
        shadowOf(browser).receiveResult(shadowOf(browser).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        EditorSession.awaitFinish(browser);
        EditorStickersActivity activity = Robolectric.buildActivity(EditorStickersActivity.class, shadowOf(browser).getNextStartedActivity()).setup().get();
        EditorSession.idle(500);
        EditorSession.tapWhereShown(activity.findViewById(R.id.bottom_bar_apply_button));
        EditorSession.awaitFinish(activity);

        EditorSession.assertSaved(activity, before, 25);
    }

    /** J-sticker options: the placed sticker's options list its entries; Shadow gives the sticker a shadow, and its Apply keeps it in the saved operation. */
    @Test
    public void shadowFromTheElementOptionsShadowsTheSticker() throws Exception {
        int before = EditorSession.open();
        EditorStickersActivity activity = openEditor(customSticker());
        tapOption(activity, R.id.menu_shadow);

        assertTrue(((TouchOverlayController) activity.getCurrentComponent()).toCookies().hasShadow());
        activity.findViewById(R.id.apply_button).performClick();
        EditorSession.idle(300);
        EditorSession.tapUntilFinished(activity, R.id.bottom_bar_apply_button);

        StickerOperationCookie cookie = (StickerOperationCookie) EditorSession.assertSaved(activity, before, 25).cookie();
        assertTrue(cookie.getSvgCookies().get(0).hasShadow());
    }

    /** J-sticker options: Border's palette colours the placed sticker's border. */
    @Test
    public void borderFromTheElementOptionsColoursTheSticker() throws Exception {
        EditorSession.open();
        EditorStickersActivity activity = openEditor(customSticker());
        tapOption(activity, R.id.menu_border);
        ColorPaletteView palette = EditorSession.find(activity.findViewById(R.id.fragment_layout), ColorPaletteView.class);
        palette.onElementClick(3);
        EditorSession.idle(300);

        assertEquals(palette.getSelectedColor(), ((TouchOverlayController) activity.getCurrentComponent()).toCookies().getBorderColor());
    }

    /** J-sticker options: Border's cross puts back the border the sticker had. */
    @Test
    public void borderCrossPutsTheBorderBack() throws Exception {
        EditorSession.open();
        EditorStickersActivity activity = openEditor(customSticker());
        TouchOverlayController sticker = (TouchOverlayController) activity.getCurrentComponent();
        int before = sticker.toCookies().getBorderSize();
        tapOption(activity, R.id.menu_border);
        activity.findViewById(R.id.bottom_bar_cross_button).performClick();
        EditorSession.idle(300);

        assertEquals(before, sticker.toCookies().getBorderSize());
    }

    /** Border's palette lies over the options' place: the sticker's view shows above it and the bar inside the window. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void borderPaletteLeavesTheStickerAndTheBarShown() throws Exception {
        EditorSession.open();
        EditorStickersActivity activity = openEditor(customSticker());
        tapOption(activity, R.id.menu_border);
        Rect stickers = new Rect();
        assertTrue(activity.findViewById(R.id.stickers_view).getGlobalVisibleRect(stickers));
        View palette = EditorSession.find(activity.findViewById(R.id.fragment_layout), ColorPaletteView.class);
        View apply = activity.findViewById(R.id.bottom_bar_apply_button);
        int[] paletteAt = new int[2];
        int[] applyAt = new int[2];
        palette.getLocationInWindow(paletteAt);
        apply.getLocationInWindow(applyAt);
        assertTrue(palette.getHeight() > 0 && paletteAt[1] >= stickers.bottom);
        assertTrue(applyAt[1] + apply.getHeight() <= apply.getRootView().getHeight());
    }

    /** J-sticker options: Glow gives the placed sticker a glow. */
    @Test
    public void glowFromTheElementOptionsGivesTheStickerAGlow() throws Exception {
        EditorSession.open();
        EditorStickersActivity activity = openEditor(customSticker());
        tapOption(activity, R.id.menu_glow);

        assertTrue(((TouchOverlayController) activity.getCurrentComponent()).toCookies().getGlowAlpha() > 0);
    }

    /** J-sticker options: the bar's clone copies the selected sticker, and its delete removes it. */
    @Test
    public void cloneAndDeleteFromTheOptionsBar() throws Exception {
        EditorSession.open();
        EditorStickersActivity activity = openEditor(customSticker());
        StickersView stickers = activity.findViewById(R.id.stickers_view);
        activity.findViewById(R.id.bottom_bar_clone_button).performClick();
        EditorSession.idle(300);
        assertEquals(2, stickers.getStickerCount());

        activity.findViewById(R.id.bottom_bar_remove_button).performClick();
        EditorSession.idle(300);
        assertEquals(1, stickers.getStickerCount());
    }

    /** J-sticker move: a shift in the move panel moves the sticker, and the panel's Apply closes the panel keeping the move. */
    @Test
    public void movePanelApplyClosesThePanelKeepingTheMove() throws Exception {
        EditorSession.open();
        EditorStickersActivity activity = openEditor(customSticker());
        TouchOverlayController sticker = (TouchOverlayController) activity.getCurrentComponent();
        float left = sticker.getBounds().left;
        tapOption(activity, R.id.menu_transform);
        FragmentManager options = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_layout).getChildFragmentManager();
        ((ShiftListener) options.findFragmentByTag("ElementPositioningOptionsFragment")).onShift(ShiftDirection.RIGHT, 1f);
        EditorSession.idle(300);
        activity.findViewById(R.id.bottom_bar_apply_button).performClick();
        EditorSession.idle(300);

        assertNull(options.findFragmentByTag("ElementPositioningOptionsFragment"));
        assertTrue(sticker.getBounds().left > left);
    }

    /** J-sticker fill: an SVG sticker picked by its uri has Fill; a palette colour colours it, the colour button opens the custom colour editor, and Apply closes it, then Fill. */
    @Test
    public void fillColourButtonOpensTheCustomColourEditor() throws Exception {
        int before = EditorSession.open();
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked.svg");
        Files.write(file.toPath(), "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"8\" height=\"8\"><rect width=\"8\" height=\"8\" fill=\"#0000ff\"/></svg>".getBytes(StandardCharsets.UTF_8));
        EditorStickersActivity activity = openEditor(StickersStore.getInstance().addCustomSticker("", Uri.fromFile(file).toString()));
        tapOption(activity, R.id.menu_fill);
        View fill = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_layout).getChildFragmentManager().findFragmentByTag("ElementFillOptionsFragment").getView();
        ColorPaletteView palette = EditorSession.find(fill, ColorPaletteView.class);
        palette.onElementClick(3);
        EditorSession.idle(300);
        int colour = palette.getSelectedColor();
        assertEquals(colour, ((TouchOverlayController) activity.getCurrentComponent()).getNewColor());
        activity.findViewById(R.id.color_button).performClick();
        EditorSession.idle(300);
        assertEquals(View.VISIBLE, EditorSession.find(fill, ColorPickerPanel.class).getVisibility());
        // Apply closes the colour editor, then Fill.
        activity.findViewById(R.id.bottom_bar_apply_button).performClick();
        EditorSession.idle(300);
        assertEquals(View.GONE, EditorSession.find(fill, ColorPickerPanel.class).getVisibility());
        activity.findViewById(R.id.bottom_bar_apply_button).performClick();
        EditorSession.idle(300);
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_layout).getChildFragmentManager().findFragmentByTag("ElementFillOptionsFragment"));
        // The editor confirmed unchanged keeps the palette colour; the editor's Apply saves it.
        int filled = ((TouchOverlayController) activity.getCurrentComponent()).getNewColor();
        assertEquals(colour, filled);
        EditorSession.tapUntilFinished(activity, R.id.bottom_bar_apply_button);
        StickerOperationCookie cookie = (StickerOperationCookie) EditorSession.assertSaved(activity, before, 25).cookie();
        assertEquals(filled, cookie.getSvgCookies().get(0).getNewColor());
    }

    /**
     * J-sticker fill, in 320x470, 360x640 and 411x891 dp: an SVG sticker picked by its uri (one picked from the gallery has a path, so its
     * options are a photo's, without Fill); Fill's categories, palette tabs, a colour and the bar's buttons lie in the window and take a finger
     * at their centres; the colour tapped, Fill's Apply, then the editor's Apply: op 25 keeps the colour.
     */
    @Test
    public void fillPaletteColourTappedAtItsCentreIsKeptByApplyInEachScreenSize() throws Exception {
        for (String size : new String[] {"w320dp-h470dp", "w360dp-h640dp", "w411dp-h891dp"}) {
            RuntimeEnvironment.setQualifiers(size);
            int before = EditorSession.open();
            File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked.svg");
            Files.write(file.toPath(), "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"8\" height=\"8\"><rect width=\"8\" height=\"8\" fill=\"#0000ff\"/></svg>".getBytes(StandardCharsets.UTF_8));
            EditorStickersActivity activity = openEditor(StickersStore.getInstance().addCustomSticker("", Uri.fromFile(file).toString()));
            tapOption(activity, R.id.menu_fill);
            View fill = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_layout).getChildFragmentManager().findFragmentByTag("ElementFillOptionsFragment").getView();
            for (int id : new int[] {R.id.category_color, R.id.category_browse, R.id.category_texture, R.id.category_gradient, R.id.main_tab, R.id.secondary_tab}) {
                EditorSession.assertTakesTouchAtItsCentre(fill.findViewById(id));
            }
            ColorPaletteView palette = EditorSession.find(fill, ColorPaletteView.class);
            View colour = ((ViewGroup) palette.getSelectedPaletteView()).getChildAt(3);
            EditorSession.assertTakesTouchAtItsCentre(colour);
            EditorSession.tapWhereShown(colour);
            int picked = palette.getSelectedColor();
            assertEquals(size, picked, ((TouchOverlayController) activity.getCurrentComponent()).getNewColor());
            for (int id : new int[] {R.id.bottom_bar_color_picker, R.id.color_button, R.id.bottom_bar_apply_button}) {
                EditorSession.assertTakesTouchAtItsCentre(activity.findViewById(id));
            }
            EditorSession.tapWhereShown(activity.findViewById(R.id.bottom_bar_apply_button));
            assertNull(size, activity.getSupportFragmentManager().findFragmentById(R.id.fragment_layout).getChildFragmentManager().findFragmentByTag("ElementFillOptionsFragment"));
            EditorSession.tapWhereShown(activity.findViewById(R.id.bottom_bar_apply_button));
            EditorSession.awaitFinish(activity);

            StickerOperationCookie cookie = (StickerOperationCookie) EditorSession.assertSaved(activity, before, 25).cookie();
            assertEquals(size, picked, cookie.getSvgCookies().get(0).getNewColor());
        }
    }

    /**
     * J-sticker fill, texture, in 320x470 dp: Fill's Texture tab shows its list inside the window; a texture tapped at its centre, Fill's
     * Apply, then the editor's Apply: op 25 keeps that texture.
     */
    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void fillTextureTappedAtItsCentreIsKeptByApply() throws Exception {
        int before = EditorSession.open();
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked.svg");
        Files.write(file.toPath(), "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"8\" height=\"8\"><rect width=\"8\" height=\"8\" fill=\"#0000ff\"/></svg>".getBytes(StandardCharsets.UTF_8));
        EditorStickersActivity activity = openEditor(StickersStore.getInstance().addCustomSticker("", Uri.fromFile(file).toString()));
        tapOption(activity, R.id.menu_fill);
        View fill = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_layout).getChildFragmentManager().findFragmentByTag("ElementFillOptionsFragment").getView();
        EditorSession.tapWhereShown(fill.findViewById(R.id.category_texture));
        RecyclerView list = fill.findViewById(R.id.recycler_view);
        int last = list.getAdapter().getItemCount() - 1;
        long picked = list.getAdapter().getItemId(last);
        list.scrollToPosition(last);
        EditorSession.idle(300);
        View texture = list.findViewHolderForAdapterPosition(last).itemView;
        EditorSession.assertTakesTouchAtItsCentre(texture);
        EditorSession.tapWhereShown(texture);
        EditorSession.tapWhereShown(activity.findViewById(R.id.bottom_bar_apply_button));
        EditorSession.tapWhereShown(activity.findViewById(R.id.bottom_bar_apply_button));
        EditorSession.awaitFinish(activity);

        StickerOperationCookie cookie = (StickerOperationCookie) EditorSession.assertSaved(activity, before, 25).cookie();
        assertEquals(picked, cookie.getSvgCookies().get(0).getTextureId());
    }

    /** J-sticker fill: the picker's bar (the edit-mode bar: its first button, then Apply) leaves the picker by its first button, keeping the colour. */
    @Test
    public void fillPickerBarsFirstButtonLeavesThePicker() throws Exception {
        EditorSession.open();
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked.svg");
        Files.write(file.toPath(), "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"8\" height=\"8\"><rect width=\"8\" height=\"8\" fill=\"#0000ff\"/></svg>".getBytes(StandardCharsets.UTF_8));
        EditorStickersActivity activity = openEditor(StickersStore.getInstance().addCustomSticker("", Uri.fromFile(file).toString()));
        tapOption(activity, R.id.menu_fill);
        View fill = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_layout).getChildFragmentManager().findFragmentByTag("ElementFillOptionsFragment").getView();
        EditorSession.find(fill, ColorPaletteView.class).onElementClick(3);
        EditorSession.idle(300);
        int colour = ((TouchOverlayController) activity.getCurrentComponent()).getNewColor();
        activity.findViewById(R.id.bottom_bar_color_picker).performClick();
        EditorSession.idle(300);
        assertEquals(View.GONE, fill.findViewById(R.id.categories_container).getVisibility());

        ((ViewGroup) activity.findViewById(R.id.bottom_bar_apply_button).getParent()).getChildAt(0).performClick();
        EditorSession.idle(300);
        assertEquals(View.VISIBLE, fill.findViewById(R.id.categories_container).getVisibility());
        assertTrue(activity.findViewById(R.id.color_button).isShown());
        assertEquals(colour, ((TouchOverlayController) activity.getCurrentComponent()).getNewColor());
    }

    private static void tapOption(EditorStickersActivity activity, int id) throws InterruptedException {
        tapOption(activity.findViewById(R.id.recycler_view_container), id);
    }

    private static void tapOption(View list, int id) throws InterruptedException {
        RecyclerView menu = list.findViewById(R.id.recycler_view);
        int position = 0;
        while (position < menu.getAdapter().getItemCount() && menu.getAdapter().getItemId(position) != id) {
            position++;
        }
        menu.scrollToPosition(position);
        EditorSession.idle(100);
        EditorSession.tapWhereShown(menu.findViewHolderForAdapterPosition(position).itemView);
        EditorSession.idle(300);
    }

    /** J-sticker: a picked SVG sticker whose polygon points hold a compact decimal (1.5.5, as optimisers write) keeps its other corners in place. */
    @Test
    public void svgStickerSkipsAnUnreadNumberWithoutShiftingThePoints() throws Exception {
        EditorSession.open();
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked.svg");
        Files.write(file.toPath(), "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"8\" height=\"8\"><polygon points=\"2,2 6,2 1.5.5 6,6 2,6\"/></svg>".getBytes(StandardCharsets.UTF_8));
        EditorStickersActivity activity = openEditor(StickersStore.getInstance().addCustomSticker("", Uri.fromFile(file).toString()));
        SvgDocument svg = ((TouchOverlayController) activity.getCurrentComponent()).getCookies().svgDocument;
        RectF bounds = new RectF();
        ((PathShape2) svg.getBrush().getLayers().get(0).getShape()).getPath().computeBounds(bounds, true);
        assertEquals(new RectF(2, 2, 6, 6), bounds);
    }

    private static Clipart customSticker() throws Exception {
        Bitmap image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sticker.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return StickersStore.getInstance().addCustomSticker(file.getPath(), null);
    }

    private static EditorStickersActivity openEditor(Clipart sticker) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorStickersActivity.class).putExtra("id", sticker.getId());
        EditorStickersActivity activity = Robolectric.buildActivity(EditorStickersActivity.class, intent).setup().get();
        EditorSession.idle(500);
        return activity;
    }
}

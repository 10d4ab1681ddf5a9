package com.ixlevia.telmelix.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.effects.FrameIdTable;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.main.InstrumentInfo;
import com.ixlevia.telmelix.algorithm.AlgorithmFactoryImpl;
import com.ixlevia.telmelix.algorithm.ImagePixelTask;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.FrameCookies;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.data.PSPackage;
import com.ixlevia.telmelix.data.PackItem;
import com.ixlevia.telmelix.utils.packs.BasePackManager;
import com.ixlevia.telmelix.utils.packs.PacksSystemDownloader;
import com.ixlevia.telmelix.visual.components.ColorPaletteView;
import com.ixlevia.telmelix.visual.components.ColorPaletteView2;
import com.ixlevia.telmelix.visual.components.ColorPickerView;
import com.ixlevia.telmelix.visual.components.EditorFramesView;
import com.sun.net.httpserver.HttpServer;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** J-frames: a frame from the list (or the custom frame, InstrumentInfo's entry), applied: the history gains operation 1. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorFramesActivityTest {

    @Test
    public void customFrameIsAppliedAsOperation1() throws Exception {
        int before = EditorSession.open();
        EditorFramesActivity activity = Robolectric.buildActivity(EditorFramesActivity.class).setup().get();
        EditorSession.idle(1000);

        // The list starts with the photo tile.
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.getChildAt(1).performClick();
        EditorSession.idle(1000);
        // The custom frame opens its border panel: the first apply closes it, the second saves.
        activity.findViewById(R.id.bottom_bar_apply_button).performClick();
        EditorSession.idle(500);
        EditorSession.tapUntilFinished(activity, R.id.bottom_bar_apply_button);

        EditorSession.assertSaved(activity, before, 1);
    }

    @Test
    public void customFramesOpenOnTheCustomFrameAndSaveIt() throws Exception {
        int before = EditorSession.open();
        // InstrumentInfo's "frames_custom" opens the frames screen on the custom frame (899).
        InstrumentInfo custom = InstrumentInfo.fromName("frames_custom");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), custom.getIntentClass()).putExtras(custom.getBundle());
        EditorFramesActivity activity = Robolectric.buildActivity(EditorFramesActivity.class, intent).setup().get();
        EditorSession.idle(1000);
        // The list marks the custom frame's tile as the chosen one.
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertTrue(list.findViewById(899).findViewById(R.id.preview_image_view).isSelected());

        // Its border panel is open: the first apply closes it, the second saves.
        activity.findViewById(R.id.bottom_bar_apply_button).performClick();
        EditorSession.idle(500);
        EditorSession.tapUntilFinished(activity, R.id.bottom_bar_apply_button);

        EditorSession.assertSaved(activity, before, 1);
        List<Operation> operations = AppCore.getOperationsManager().getOperations();
        assertEquals(899, ((FrameCookies) operations.get(operations.size() - 1).cookie()).getId());
        // The stored custom frame's border (white by default) lies along the photo's edge, the photo inside.
        Bitmap saved = PSApplication.getEditableImage().getBitmap();
        assertEquals(Color.WHITE, saved.getPixel(0, saved.getHeight() / 2));
        assertEquals(Color.RED, saved.getPixel(saved.getWidth() / 4, saved.getHeight() / 2));
    }

    @Test
    public void plainFrameIsAppliedAsOperation1() throws Exception {
        int before = EditorSession.open();
        EditorFramesActivity activity = Robolectric.buildActivity(EditorFramesActivity.class).setup().get();
        EditorSession.idle(1000);

        // Frame 903, a border frame, chosen first; its bar holds a slider, so a second tap applies.
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.findViewById(903).performClick();
        EditorSession.idle(1000);
        list.findViewById(903).performClick();
        EditorSession.awaitFinish(activity);

        EditorSession.assertSaved(activity, before, 1);
        // The border's one-colour pieces lie along the photo's edge, the photo (red left, white right) inside.
        Bitmap saved = PSApplication.getEditableImage().getBitmap();
        assertEquals(Color.rgb(0x30, 0x30, 0x30), saved.getPixel(0, saved.getHeight() / 2));
        assertEquals(Color.RED, saved.getPixel(saved.getWidth() / 4, saved.getHeight() / 2));
        assertEquals(Color.WHITE, saved.getPixel(saved.getWidth() * 3 / 4, saved.getHeight() / 2));
    }

    @Test
    public void svgFramesTileOpensPack59AndItsFrameIsDrawnOnThePhoto() throws Exception {
        int before = EditorSession.open();
        Bitmap photo = PSApplication.getEditableImage().getBitmap().copy(Bitmap.Config.ARGB_8888, false);
        EditorFramesActivity activity = openFromHub();

        // Tile 902 opens the local pack 59, the SVG frames; its first frame, chosen, is applied.
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        View tile = list.findViewById(902);
        tile.performClick();
        EditorSession.idle(1000);
        View frame = list.findViewById(FrameIdTable.range2601[0]);
        frame.performClick();
        EditorSession.idle(1000);
        // Tapped again, then Color: a swatch of the panel, tapped where the window shows it, colours the frame; Apply
        // closes the panel, Back the colour editing.
        frame.performClick();
        EditorSession.idle(1000);
        activity.findViewById(R.id.frame_color).performClick();
        EditorSession.idle(1000);
        EditorSession.tapWhereShown(((ViewGroup) EditorSession.find(activity.getWindow().getDecorView(), ColorPaletteView2.class)).getChildAt(3));
        // The panel's colour button opens the custom colour editor on that colour; Apply closes it.
        activity.findViewById(R.id.color_button).performClick();
        assertEquals(View.VISIBLE, EditorSession.find(activity.getWindow().getDecorView(), ColorPickerView.class).getVisibility());
        activity.findViewById(R.id.bottom_bar_apply_button).performClick();
        activity.findViewById(R.id.bottom_bar_apply_button).performClick();
        activity.onBackPressed();
        EditorSession.idle(1000);
        EditorSession.tapUntilFinished(activity, R.id.bottom_bar_apply_button);

        EditorSession.assertSaved(activity, before, 1);
        // The frame's pieces, in the tapped colour at full opacity, lie over the photo's red corners; the photo shows inside.
        int colour = ColorPaletteView.mainPaletteValues[3];
        Bitmap saved = PSApplication.getEditableImage().getBitmap();
        assertEquals(colour, saved.getPixel(0, 0));
        assertEquals(colour, saved.getPixel(0, saved.getHeight() - 1));
        assertEquals(Color.RED, saved.getPixel(saved.getWidth() / 4, saved.getHeight() / 2));

        // Replayed as the history and presets replay a step (the operation factory on the photo), the frame is the same.
        List<Operation> operations = AppCore.getOperationsManager().getOperations();
        int[] pixels = new int[photo.getWidth() * photo.getHeight()];
        photo.getPixels(pixels, 0, photo.getWidth(), 0, 0, photo.getWidth(), photo.getHeight());
        ImagePixelTask replay = new AlgorithmFactoryImpl(false).createForCookies(null, operations.get(operations.size() - 1), pixels, null, photo.getWidth(), photo.getHeight(), false);
        replay.run();
        assertEquals(colour, replay.getSourcePixels()[0]);
    }

    /** From the hub, an SVG frame's Color, the bar's picker dragged where the preview shows the photo's red, then the applies: the saved frame is red. */
    @Test
    public void svgFrameTakesThePickersRed() throws Exception {
        int before = EditorSession.open();
        EditorFramesActivity activity = openFromHub();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.findViewById(902).performClick();
        EditorSession.idle(1000);
        View frame = list.findViewById(FrameIdTable.range2601[0]);
        frame.performClick();
        EditorSession.idle(1000);
        frame.performClick();
        EditorSession.idle(1000);
        activity.findViewById(R.id.frame_color).performClick();
        EditorSession.idle(1000);
        activity.findViewById(R.id.bottom_bar_color_picker).performClick();
        EditorSession.idle(500);
        View preview = activity.findViewById(R.id.mainImage);
        Bitmap shown = Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), Bitmap.Config.ARGB_8888);
        preview.draw(new android.graphics.Canvas(shown));
        int y = 0;
        while (shown.getPixel(preview.getWidth() / 4, y) != Color.RED) {
            y++;
        }
        int[] at = new int[2];
        preview.getLocationInWindow(at);
        float x = at[0] + preview.getWidth() / 4f;
        EditorSession.drag(preview.getRootView(), x, at[1] + y + 2, x, at[1] + y + 2);
        // The picker's apply, the colour panel's apply, Back out of the colour editing, then Apply saves.
        activity.findViewById(R.id.bottom_bar_apply_button).performClick();
        EditorSession.idle(500);
        activity.findViewById(R.id.bottom_bar_apply_button).performClick();
        EditorSession.idle(500);
        activity.onBackPressed();
        EditorSession.idle(1000);
        EditorSession.tapUntilFinished(activity, R.id.bottom_bar_apply_button);

        Operation step = EditorSession.assertSaved(activity, before, 1);
        Bitmap saved = PSApplication.getEditableImage().getBitmap();
        assertEquals(Color.RED, saved.getPixel(0, 0));
        assertEquals(Color.RED, saved.getPixel(0, saved.getHeight() - 1));
        // The step keeps the colour, as the history and presets replay it.
        assertEquals(Color.RED, ((FrameCookies) step.cookie()).getInnerColor());
    }

    /** From the hub, Frames, an SVG frame (tile 902, its first frame) tapped twice, then Color: the colour panel lies below the photo. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void svgFrameColorPanelLiesBelowThePhoto() throws Exception {
        EditorSession.open();
        EditorFramesActivity activity = openFromHub();
        for (int id : new int[]{902, FrameIdTable.range2601[0], FrameIdTable.range2601[0], R.id.frame_color}) {
            activity.findViewById(id).performClick();
            EditorSession.idle(1000);
        }

        View photo = activity.findViewById(R.id.mainImage);
        int[] photoAt = new int[2];
        int[] panelAt = new int[2];
        photo.getLocationInWindow(photoAt);
        EditorSession.find(activity.getWindow().getDecorView(), ColorPaletteView.class).getLocationInWindow(panelAt);
        assertTrue(panelAt[1] >= photoAt[1] + photo.getHeight());
    }

    /** From the hub, Frames, an SVG frame chosen, then its Color panel: the preview shows the framed photo centred, as before the choice. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void svgFramePreviewStaysCentred() throws Exception {
        EditorSession.open();
        EditorFramesActivity activity = openFromHub();
        View preview = activity.findViewById(R.id.mainImage);
        for (int id : new int[]{902, FrameIdTable.range2601[0], FrameIdTable.range2601[0], R.id.frame_color}) {
            activity.findViewById(id).performClick();
            EditorSession.idle(1000);
            // The photo (red left half) spans the view's width; its rows are centred in the view.
            Bitmap shown = Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), Bitmap.Config.ARGB_8888);
            preview.draw(new android.graphics.Canvas(shown));
            int x = preview.getWidth() / 4;
            int top = 0;
            while (shown.getPixel(x, top) != Color.RED) {
                top++;
            }
            int bottom = preview.getHeight() - 1;
            while (shown.getPixel(x, bottom) != Color.RED) {
                bottom--;
            }
            assertEquals(preview.getHeight() - 1 - bottom, top, 2);
        }
    }

    /** From the hub, Frames, a template frame (as a PIP frame sets it; 1300, a ring round a circular hole): the result has the photo in the hole. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void templateFrameResultHasThePhotoInItsHole() throws Exception {
        EditorSession.open();
        EditorFramesActivity activity = openFromHub();
        EditorFramesView frameView = activity.findViewById(R.id.mainImage);
        frameView.setTemplate(1300);
        EditorSession.idle(500);

        // The photo's red half fills the hole's upper left; below the ring, at the bottom edge, there is no photo.
        Bitmap saved = frameView.getResultBitmap();
        assertEquals(Color.RED, saved.getPixel(saved.getWidth() / 4, saved.getHeight() / 4));
        assertEquals(0, Color.alpha(saved.getPixel(saved.getWidth() / 4, saved.getHeight() - 1)));
    }

    @Test
    public void aFramePackInstalledAfterTheFramesTableIsUpShowsItsFrames() throws Exception {
        EditorSession.open();
        EditorSession.uninstalledPack();
        // The store list hands frame pack 3 (its catalog's frames 1101-1115) to the catalog, not installed, and it
        // is downloaded after the frames table is up. The table, if an earlier test in this JVM built it, keeps
        // that test's pack manager: it gets the pack too.
        PSPackage pack = new PSPackage(3, "", "frames1", 1);
        pack.setContentType(3);
        pack.setStartId(1101);
        pack.setEndId(1115);
        AppCore.getPackManager().addPacks(Collections.singletonList((PackItem) pack));
        ReflectionHelpers.<BasePackManager<PackItem, ?>>getField(FrameIdTable.getInstance(), "packStore").addPacks(Collections.singletonList((PackItem) pack));
        HttpServer server = EditorSession.startPackServer();
        try {
            PacksSystemDownloader.getInstance().download(pack);
            for (int i = 0; i < 100 && !pack.isInstalled(); i++) {
                EditorSession.idle(100);
            }
            EditorSession.idle(1000);
        } finally {
            server.stop(0);
        }

        // The frames screen opened on the pack lists its frames.
        Intent intent = new Intent(PSApplication.getInstance(), EditorFramesActivity.class).putExtra("SELECTED_PACK_ID", 3);
        EditorFramesActivity activity = Robolectric.buildActivity(EditorFramesActivity.class, intent).setup().get();
        EditorSession.idle(1000);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertNotNull(list.findViewById(1101));
    }

    /** The hub, then its Frames item, as a user opens the tool. */
    private static EditorFramesActivity openFromHub() throws Exception {
        MainMenuActivity hub = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        EditorSession.idle(1000);
        EditorFramesActivity activity = Robolectric.buildActivity(EditorFramesActivity.class, MainMenuActivityTest.click(hub, R.string.frames)).setup().get();
        EditorSession.idle(1000);
        return activity;
    }
}

package com.ixlevia.telmelix.visual.activities.replace_background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import aiservice.LocalBackend;
import app.pager.ItemListAdapter;
import co.mobiwise.materialintro.view.MaterialIntroView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.data.PSPackage;
import com.ixlevia.telmelix.data.cookie.SolteRiaCookies;
import com.ixlevia.telmelix.utils.PhotoHolderManager;
import com.ixlevia.telmelix.utils.config.AppRemoteConfig;
import com.ixlevia.telmelix.visual.EditorSession;
import com.ixlevia.telmelix.visual.components.ColorPaletteView;
import com.ixlevia.telmelix.visual.components.ColorPaletteView2;
import com.ixlevia.telmelix.visual.components.ColorPickerLayout;
import com.ixlevia.telmelix.visual.components.SolteRiaMainView;
import com.ixlevia.telmelix.visual.viewmodel.replace_background.SolteRiaViewModel;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mikepenz.fastadapter.FastAdapter;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * J-replace-bg: the first colour of the bundled config's colour row is previewed, and apply records
 * operation 115 with that colour as the new background, the photo's subject kept over it. An image as
 * background: a Pixabay tag of the list searches the Pixabay API (the setting pixabay_api_url, answered
 * here), and the image picked becomes the background under the subject. A colour of the palette (the colour
 * row's more, then its menu's More; the panel above the bottom bar) is applied the same way, and so is one its eyedropper takes from the photo. A stroke in the manual mask editor joins the mask's history.
 * The text-to-image row's page sends the prompt to the text-to-image service (answered here) and its picture becomes the background.
 * A texture pack downloaded from the textures row's add-ons screen (the packs' server answered here) lists its texture.
 */
@RunWith(RobolectricTestRunner.class)
public class SolteRiaActivityTest {

    private HttpServer server;

    @After
    public void releaseWorkManager() {
        // WorkManager lives once per sandbox: let the next test's initialize() take it over.
        WorkManagerImpl.setDelegate(null);
        if (server != null) server.stop(0);
    }

    @Test
    public void chosenColourIsAppliedAsOperation115() throws Exception {
        int before = EditorSession.openSubject();
        startWorkManager();
        SolteRiaActivity activity = openPreviewOnFirstColour();
        shadowOf(activity).clickMenuItem(R.id.action_apply);
        EditorSession.awaitFinish(activity);

        EditorSession.assertSaved(activity, before, 115);
        List<Operation> operations = AppCore.getOperationsManager().getOperations();
        SolteRiaCookies cookies = (SolteRiaCookies) operations.get(operations.size() - 1).cookie();
        assertEquals(Color.parseColor("#1E88E5"), cookies.getBackgroundColor());
        assertFalse(cookies.isTransparentBackground());
        // The subject (the red square) stays where it was, over the new colour.
        Bitmap result = PSApplication.getEditableImage().getBitmap();
        assertEquals(Color.parseColor("#1E88E5"), result.getPixel(5, 5));
        assertEquals(Color.RED, result.getPixel(result.getWidth() / 2, result.getHeight() / 2));
    }

    @Test
    public void paletteColourIsAppliedAsOperation115() throws Exception {
        int before = EditorSession.openSubject();
        startWorkManager();
        SolteRiaActivity activity = openPalette();
        // The palette panel stands between the preview's guideline and the bottom bar.
        View panel = EditorSession.find(activity.getWindow().getDecorView(), ColorPaletteView.class);
        View root = (View) panel.getParent();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
        assertTrue(panel.getTop() >= root.findViewById(R.id.guideline_6).getTop());
        assertTrue(panel.getBottom() <= root.findViewById(R.id.bottom_bar).getTop());
        RecyclerView palette = EditorSession.find(activity.getWindow().getDecorView(), ColorPaletteView2.class);
        palette.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        palette.layout(0, 0, 480, 300);
        // The eyedropper's bar: its cross and its apply each close the eyedropper, back to the palette's bar.
        for (int button : new int[] {R.id.bottom_bar_cross_button, R.id.bottom_bar_apply_button}) {
            activity.findViewById(R.id.btnColorPicker).performClick();
            activity.findViewById(button).performClick();
            assertNotNull(activity.findViewById(R.id.nextBtn));
        }
        palette.getChildAt(5).performClick();
        int colour = ColorPaletteView.mainPalette.get(5);
        activity.findViewById(R.id.nextBtn).performClick();
        EditorSession.idle(1000);
        shadowOf(activity).clickMenuItem(R.id.action_apply);
        EditorSession.awaitFinish(activity);

        EditorSession.assertSaved(activity, before, 115);
        List<Operation> operations = AppCore.getOperationsManager().getOperations();
        assertEquals(colour, ((SolteRiaCookies) operations.get(operations.size() - 1).cookie()).getBackgroundColor());
        Bitmap result = PSApplication.getEditableImage().getBitmap();
        assertEquals(colour, result.getPixel(5, 5));
        assertEquals(Color.RED, result.getPixel(result.getWidth() / 2, result.getHeight() / 2));
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void paletteEyedropperTakesThePhotosRedThenWhite() throws Exception {
        // The photo: its left half red, its right half white (all of it the subject).
        PhotoHolderManager.getInstance().clear();
        EditorSession.loadPhoto(60, 40);
        int before = AppCore.getOperationsManager().getOperations().size();
        startWorkManager();
        SolteRiaActivity activity = openPalette();
        ColorPickerLayout picker = activity.findViewById(R.id.color_picker);
        View root = (View) picker.getParent();
        // The preview (at the screen's top left) shows the photo across its width, centred: a finger on its red, then on its white.
        View preview = activity.findViewById(R.id.solte_ria);
        float y = preview.getHeight() / 2f;
        // Fingers on the bar's buttons, at their centres; the eyedropper's hint is tapped away.
        EditorSession.tapWhereShown(activity.findViewById(R.id.btnColorPicker));
        EditorSession.drag(EditorSession.find(activity.getWindow().getDecorView(), MaterialIntroView.class), 5, 5, 5, 5);
        EditorSession.drag(root, preview.getWidth() / 4f, y, preview.getWidth() / 4f, y);
        assertEquals(Color.RED, picker.getColor());
        EditorSession.drag(root, preview.getWidth() * 3 / 4f, y, preview.getWidth() * 3 / 4f, y);
        assertEquals(Color.WHITE, picker.getColor());
        EditorSession.tapWhereShown(activity.findViewById(R.id.bottom_bar_apply_button));
        EditorSession.tapWhereShown(activity.findViewById(R.id.nextBtn));
        EditorSession.idle(1000);
        shadowOf(activity).clickMenuItem(R.id.action_apply);
        EditorSession.awaitFinish(activity);

        Operation saved = EditorSession.assertSaved(activity, before, 115);
        assertEquals(Color.WHITE, ((SolteRiaCookies) saved.cookie()).getBackgroundColor());
    }

    @Test
    public void paletteWorksAgainAfterThePreviewAndBack() throws Exception {
        int before = EditorSession.openSubject();
        startWorkManager();
        SolteRiaActivity activity = openPalette();
        // Next shows the preview; back returns to the palette, whose screen is built anew.
        activity.findViewById(R.id.nextBtn).performClick();
        EditorSession.idle(1000);
        activity.getOnBackPressedDispatcher().onBackPressed();
        EditorSession.idle(1000);
        RecyclerView palette = EditorSession.find(activity.getWindow().getDecorView(), ColorPaletteView2.class);
        palette.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        palette.layout(0, 0, 480, 300);
        palette.getChildAt(5).performClick();
        activity.findViewById(R.id.nextBtn).performClick();
        EditorSession.idle(1000);
        shadowOf(activity).clickMenuItem(R.id.action_apply);
        EditorSession.awaitFinish(activity);

        Operation saved = EditorSession.assertSaved(activity, before, 115);
        assertEquals((int) ColorPaletteView.mainPalette.get(5), ((SolteRiaCookies) saved.cookie()).getBackgroundColor());
    }

    @Test
    public void previewOffersRemoteSegmentationWhenTheConfigEnablesIt() throws Exception {
        EditorSession.openSubject();
        AppRemoteConfig config = (AppRemoteConfig) AppCore.getTemplates().getConfig(false);
        JsonObject saved = config.getSource().deepCopy();
        JsonObject enabled = saved.deepCopy();
        enabled.add("segmentation_config", JsonParser.parseString("{\"remoteEnabled\":true,\"creditsLimit\":3}"));
        config.setFrom(enabled);
        try {
            SolteRiaActivity activity = openPreviewOnFirstColour();
            // A first use: no remote segmentation has run yet, and the preview's menu offers it.
            RecyclerView menu = activity.findViewById(R.id.recycler_view);
            assertTrue(((FastAdapter<?>) menu.getAdapter()).getPosition(R.id.remote_edge_detection) >= 0);
        } finally {
            config.setFrom(saved);
        }
    }

    /** The colour row's "more", touched where the window shows it, opens the colours screen, whose menu's More opens the palette. */
    private static SolteRiaActivity openPalette() throws Exception {
        SolteRiaActivity activity = Robolectric.buildActivity(SolteRiaActivity.class).setup().get();
        EditorSession.idle(1000);
        RecyclerView rows = activity.findViewById(R.id.recycler_view);
        // On a busy machine the rows can come later than the idle (the categories load on a shared background pool): waited for, at most 60 s.
        for (int i = 0; i < 600 && rows.getChildCount() < 2; i++) {
            EditorSession.idle(100);
        }
        EditorSession.tapWhereShown(rows.getChildAt(1).findViewById(R.id.image_view));
        EditorSession.idle(1000);
        shadowOf(activity).clickMenuItem(R.id.more);
        EditorSession.idle(1000);
        return activity;
    }

    @Test
    public void maskStrokeIsKeptInTheCookies() throws Exception {
        EditorSession.openSubject();
        SolteRiaActivity activity = Robolectric.buildActivity(SolteRiaActivity.class).setup().get();
        EditorSession.idle(1000);
        SolteRiaViewModel viewModel = new ViewModelProvider(activity).get(SolteRiaViewModel.class);
        int strokes = viewModel.getCookies().getHistory().size();
        // The mask settings button opens the manual mask editor; a stroke and apply bring it back.
        activity.findViewById(R.id.info_layout).performClick();
        EditorSession.idle(1000);
        View mask = activity.findViewById(R.id.operations_component);
        mask.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        mask.layout(0, 0, 480, 480);
        EditorSession.drag(mask, 100, 240, 380, 240);
        activity.findViewById(R.id.apply).performClick();
        EditorSession.idle(1000);

        assertEquals(strokes + 1, viewModel.getCookies().getHistory().size());
        assertTrue(activity.findViewById(R.id.info_layout).isShown());
    }

    @Test
    public void pixabayImageBecomesTheBackground() throws Exception {
        int before = EditorSession.openSubject();
        startWorkManager();
        // The Pixabay API (the setting pixabay_api_url) answers here with one green image.
        URL api = new URL(AppCore.getAppContext().getString(R.string.pixabay_api_url));
        String image = "http://" + api.getHost() + ":" + api.getPort() + "/pixabay/green.png";
        serve(api, "{\"totalHits\":1,\"hits\":[{\"id\":9,\"previewURL\":\"" + image + "\",\"largeImageURL\":\"" + image + "\"}]}");
        SolteRiaActivity activity = Robolectric.buildActivity(SolteRiaActivity.class).setup().get();
        RecyclerView rows = layoutRows(activity, 800);
        // The third row holds the Pixabay tags; the first ("sea") opens its search.
        RecyclerView tags = EditorSession.find(rows.getChildAt(2), RecyclerView.class);
        tags.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        tags.layout(0, 0, 480, 200);
        tags.getChildAt(0).performClick();
        RecyclerView grid = null;
        for (int i = 0; i < 100 && (grid == null || grid.getAdapter() == null || grid.getAdapter().getItemCount() == 0); i++) {
            EditorSession.idle(100);
            grid = activity.findViewById(R.id.recycler_view);
        }
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        EditorSession.idle(2000);
        shadowOf(activity).clickMenuItem(R.id.action_apply);
        EditorSession.awaitFinish(activity);

        EditorSession.assertSaved(activity, before, 115);
        Bitmap result = PSApplication.getEditableImage().getBitmap();
        // The image is scaled to the photo, so its green may move by a step.
        int corner = result.getPixel(5, 5);
        assertTrue(Integer.toHexString(corner), Color.red(corner) < 8 && Color.green(corner) > 247 && Color.blue(corner) < 8);
        assertEquals(Color.RED, result.getPixel(result.getWidth() / 2, result.getHeight() / 2));
    }

    @Test
    public void generatedImageBecomesTheBackground() throws Exception {
        int before = EditorSession.openSubject();
        startWorkManager();
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        // Packs are free here, so each picture takes one of the user's credits.
        AppCore.getPreferences().putInt("SD_CREDITS", 1);
        try (LocalBackend backend = new LocalBackend()) {
            backend.txt2img(picture);
            SolteRiaActivity activity = Robolectric.buildActivity(SolteRiaActivity.class).setup().get();
            RecyclerView rows = layoutRows(activity, 2400);
            // The fourth row is the text-to-image banner; its page draws the prompt and hands the picture on.
            rows.getChildAt(3).findViewById(R.id.title_view).performClick();
            EditorSession.idle(1000);
            ((EditText) activity.findViewById(R.id.prompt_text)).setText("a green field");
            activity.findViewById(R.id.action_generate).performClick();
            ImageView result = activity.findViewById(R.id.image_view);
            for (int i = 0; i < 100 && result.getDrawable() == null; i++) {
                EditorSession.idle(50);
            }
            activity.findViewById(R.id.action_menu_use_image).performClick();
            EditorSession.idle(2000);
            assertEquals("a green field", backend.prompt);
            shadowOf(activity).clickMenuItem(R.id.action_apply);
            EditorSession.awaitFinish(activity);
            EditorSession.assertSaved(activity, before, 115);
        }
        List<Operation> operations = AppCore.getOperationsManager().getOperations();
        assertTrue(((SolteRiaCookies) operations.get(operations.size() - 1).cookie()).getTextureFromText2Image());
        int corner = PSApplication.getEditableImage().getBitmap().getPixel(5, 5);
        assertTrue(Integer.toHexString(corner), Color.red(corner) < 8 && Color.green(corner) > 247 && Color.blue(corner) < 8);
    }

    @Test
    public void texturePackDownloadedOnTheAddOnsScreenListsItsTextures() throws Exception {
        EditorSession.openSubject();
        startWorkManager();
        EditorSession.uninstalledPack();
        // A texture pack of the store list, as the packs config hands it to the catalog.
        PSPackage pack = new GsonBuilder().registerTypeAdapter(PSPackage.class, new PSPackage.DeSerializer()).create()
                .fromJson("{\"id\":9001,\"sku\":\"tex9001\",\"contentType\":5,\"startId\":9001000,\"endId\":9001000}", PSPackage.class);
        // A free pack: its lock column says unlocked (no key here can write one), so it downloads unbought.
        pack.setLocked(false);
        AppCore.getPackManager().onPacksLoaded(Collections.singletonList(pack));
        // The packs' server answers with the pack: one green texture.
        Bitmap green = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        green.compress(Bitmap.CompressFormat.PNG, 100, png);
        server = EditorSession.startPackServer("pack.xml", "<pack sku=\"tex9001\" size=\"1\">\n<item id=\"9001000\" file=\"green.png\"/>\n</pack>"
                .getBytes(StandardCharsets.UTF_8), "green.png", png.toByteArray());
        SolteRiaActivity activity = Robolectric.buildActivity(SolteRiaActivity.class).setup().get();
        RecyclerView rows = layoutRows(activity, 2400);
        // The textures row's more opens the add-ons screen: the texture packs, ours among them.
        rows.getChildAt(4).findViewById(R.id.image_view).performClick();
        EditorSession.idle(1000);
        RecyclerView grid = activity.findViewById(R.id.list);
        int position = ((ItemListAdapter) grid.getAdapter()).indexOfId(pack.getPackId());
        assertTrue(position >= 0);
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 100000);
        // Not installed: a tap offers its download, whose button installs it.
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        EditorSession.idle(1000);
        ShadowDialog.getLatestDialog().findViewById(R.id.primary_button).performClick();
        for (int i = 0; i < 100 && !pack.isInstalled(); i++) {
            EditorSession.idle(100);
        }
        assertTrue(pack.isInstalled());
        ShadowDialog.getLatestDialog().findViewById(R.id.primary_button).performClick();
        EditorSession.idle(1000);
        // Installed: a tap opens its textures; the first is the background.
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        EditorSession.idle(1000);
        RecyclerView textures = activity.findViewById(R.id.recycler_view);
        textures.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        textures.layout(0, 0, 480, 800);
        // Its one texture is listed (applying it needs its pixels, read through the pack's key, which no stand-in makes:
        // the screen's cookies then meet a missing texture).
        assertEquals(1, textures.getAdapter().getItemCount());
    }

    @Test
    public void backgroundZoomGoesOnAfterAResizeAndStartsAgainForANewImage() throws Exception {
        EditorSession.openSubject();
        SolteRiaMainView view = new SolteRiaMainView(AppCore.getAppContext());
        size(view, 400, 400);
        view.setBackgroundTexture(-1, Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888), new RectF());
        // Two fingers spread apart by half as much again: the background shows 2/3 of the image's width.
        pinch(view, 1.5f);
        assertEquals(2 / 3f, shownWidth(view), 0.01f);
        // The view is resized, then a new pinch starts: the zoom goes on from where it was.
        size(view, 400, 300);
        pinch(view, 1);
        assertEquals(2 / 3f, shownWidth(view), 0.01f);
        // A new image is shown whole, and a pinch on it starts from there.
        view.setBackgroundTexture(-1, Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888), new RectF());
        pinch(view, 1);
        assertEquals(1f, shownWidth(view), 0.01f);
    }

    private static void size(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /** Two fingers, halfway down the view, spread from 240 px apart by the factor, then lifted. */
    private static void pinch(View view, float factor) {
        long t = SystemClock.uptimeMillis();
        float half = 120 * factor;
        float[][] steps = {{100}, {100, 300}, {80, 320}, {200 - half, 200 + half}, {200 - half, 200 + half}, {200 - half}};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[steps[i].length];
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[steps[i].length];
            for (int p = 0; p < steps[i].length; p++) {
                properties[p] = new MotionEvent.PointerProperties();
                properties[p].id = p;
                coords[p] = new MotionEvent.PointerCoords();
                coords[p].x = steps[i][p];
                coords[p].y = 200;
            }
            MotionEvent event = MotionEvent.obtain(t, t + i * 20, actions[i], steps[i].length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** The part of the background image's width that the view shows, as the screen saves it. */
    private static float shownWidth(SolteRiaMainView view) {
        SolteRiaCookies cookies = new SolteRiaCookies(new Vector<>());
        view.saveToCookies(cookies);
        return cookies.getBackgroundSrcRect().width();
    }

    /** The main screen's rows, laid out once the screen has settled. */
    /** The screen opened, with the colour row's first colour tapped, which shows the preview. */
    private static SolteRiaActivity openPreviewOnFirstColour() throws Exception {
        SolteRiaActivity activity = Robolectric.buildActivity(SolteRiaActivity.class).setup().get();
        RecyclerView rows = layoutRows(activity, 800);
        // The second row holds the colours; its own list's first item is the first colour.
        RecyclerView colours = EditorSession.find(rows.getChildAt(1), RecyclerView.class);
        colours.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        colours.layout(0, 0, 480, 200);
        colours.getChildAt(0).performClick();
        EditorSession.idle(1000);
        return activity;
    }

    private static RecyclerView layoutRows(SolteRiaActivity activity, int height) throws Exception {
        EditorSession.idle(1000);
        RecyclerView rows = activity.findViewById(R.id.recycler_view);
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, height);
        EditorSession.idle(300);
        return rows;
    }

    /** The save asks WorkManager to send the usage analytics with the next config request. */
    private static void startWorkManager() {
        if (!WorkManager.isInitialized()) {
            WorkManager.initialize(AppCore.getAppContext(), new Configuration.Builder().build());
        }
    }

    private void serve(URL api, String json) throws Exception {
        Bitmap green = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        green.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Other builds on this machine may hold the port for a moment.
        for (int i = 0; server == null; i++) {
            try {
                server = HttpServer.create(new InetSocketAddress(api.getHost(), api.getPort()), 0);
            } catch (BindException e) {
                if (i == 40) throw e;
                Thread.sleep(500);
            }
        }
        server.createContext(api.getPath(), exchange -> answer(exchange, json.getBytes(StandardCharsets.UTF_8)));
        server.createContext("/pixabay/green.png", exchange -> answer(exchange, png.toByteArray()));
        server.start();
    }

    private static void answer(com.sun.net.httpserver.HttpExchange exchange, byte[] body) throws java.io.IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

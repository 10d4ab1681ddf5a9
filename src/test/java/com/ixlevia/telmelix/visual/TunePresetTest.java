package com.ixlevia.telmelix.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.CropCookies;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.data.PIPEffectCookies;
import com.ixlevia.telmelix.data.PackItem;
import com.ixlevia.telmelix.main.view.InstrumentWithBannerView;
import com.ixlevia.telmelix.utils.OperationsManager;
import com.ixlevia.telmelix.visual.components.EditorSelectionView;
import com.ixlevia.telmelix.visual.components.OverlayImageView;
import com.ixlevia.telmelix.visual.components.PosterLayout;
import com.ixlevia.telmelix.visual.fragment.MorePacksFragment;
import com.ixlevia.telmelix.visual.fragment.PSPackContentDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.operations.PhotoOperations;
import app.serialization.BasicGsonHolder;
import recommendations.RecommendationsConfigLoader;

/**
 * J-tune-preset: a preset that the survey's recommendations list opens for tuning; its crop (a square) is dragged on the
 * photo and applied, and the tuned crop becomes the photo's step in the history. J-recommendations' more-presets page
 * lists the recommended presets and opens the picked one for tuning; its more-packs page lists the recommended packs and
 * opens the picked one's details. A preset whose step is a cut-out (PIP) opens it laid out on the photo, a tap on its area opening the photo picker; applied, it moves on
 * to the preset's result, which applies the cut-out with its area.
 * A video effects banner of the improve-a-photo list opens the video effects screen on the banner's category.
 */
@RunWith(RobolectricTestRunner.class)
public class TunePresetTest {

    private final PresetActivityTest cdn = new PresetActivityTest();
    /** The packs the recommendations config recommends, as its JSON list's items. */
    private String packs = "";
    /** The recommended preset, as its name and its one step: a crop to the photo's right quarter. */
    private String preset = "quarter";
    private Operation step = new Operation(9, new CropCookies(new PointF(0.75f, 0f), new PointF(1f, 1f), null));

    @After
    public void restore() {
        cdn.stopServer();
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "recommendations.json").delete();
        RecommendationsConfigLoader.Companion.getInstance().load(false);
    }

    @Test
    public void recommendedPresetsCropIsDraggedAndTheTunedCropRecorded() throws Exception {
        QuestionnaireActivity activity = openRecommendations();
        ArrayList<View> found = new ArrayList<>();
        View screen = activity.getWindow().getDecorView();
        screen.findViewsWithText(found, activity.getString(R.string.category_presets), View.FIND_VIEWS_WITH_TEXT);
        RecyclerView row = EditorSession.find((View) found.get(0).getParent(), RecyclerView.class);
        // The downloaded preset's preview (the photo through the preset) shows in the presets row.
        OverlayImageView preview = EditorSession.find(row, OverlayImageView.class);
        for (int i = 0; i < 100 && !preview.hasContent(); i++) {
            EditorSession.idle(50);
        }
        assertTrue(preview.hasContent());
        row.getChildAt(0).performClick();
        EditorSelectionView photo = null;
        for (int i = 0; i < 100 && (photo == null || photo.getWidth() == 0); i++) {
            EditorSession.idle(50);
            photo = EditorSession.find(screen, EditorSelectionView.class);
        }
        // The crop screen lays its selection out when drawn, as the display does once the view is laid out.
        draw(screen);
        EditorSession.idle(500);
        // The first tap closes the help; the square, centred, is then dragged to the photo's left edge.
        EditorSession.drag(screen, 5, 5, 5, 5);
        EditorSession.drag(photo, photo.getWidth() / 2f, photo.getHeight() / 2f, 0, photo.getHeight() / 2f);
        draw(screen);
        activity.findViewById(R.id.bottom_bar_apply_button).performClick();
        EditorSession.idle(1500);
        // The session written in the background after the step (the tuned crop's zoom state, observed by the screen, in
        // its cookie) reads back.
        PhotoOperations restored = null;
        for (int i = 0; i < 40 && restored == null; i++) {
            EditorSession.idle(50);
            restored = AppCore.getLocalizer().loadPreviousSession();
        }
        assertEquals(9, restored.getOperationPairList().get(1).getOperation().type());
        // The tuned preset applied to the photo: apply.
        activity.findViewById(R.id.bottom_bar_apply_button).performClick();
        EditorSession.idle(1000);

        List<OperationsManager.Pair> history = AppCore.getOperationsManager().getOperationPairs();
        assertEquals(2, history.size());
        assertEquals(9, history.get(1).getOperation().type());
        // The replayed history, put back, replaces the preset: getOperations gives the history again.
        assertFalse(AppCore.getOperationsManager().isPresetMode());
        // The left (red) square, not the preset's white quarter nor the centred square's white right part.
        Bitmap cropped = BitmapFactory.decodeFile(history.get(1).getFilePath());
        assertEquals(Color.RED, cropped.getPixel(cropped.getWidth() * 3 / 4, cropped.getHeight() / 2));
    }

    /** The survey answered (women of 18 to 24, express creativity) and a photo picked: the recommendations list. */
    private QuestionnaireActivity openRecommendations() throws Exception {
        return openRecommendations(R.string.photo_selection_title_express_creativity);
    }

    /** The survey answered with the given goal (express creativity: women of 18 to 24) and a photo picked. */
    private QuestionnaireActivity openRecommendations(int goal) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
        // The preset as its CDN serves it.
        cdn.serve("/" + preset + ".hps", BasicGsonHolder.getGson().toJson(Collections.singletonList(OperationsManager.Pair.pair(step, null))));
        // A downloaded recommendations config that recommends it to women of 18 to 24.
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "recommendations.json"))) {
            out.write(("{\"order\": [\"express_creativity\", \"improve_photo\"], \"content\": [{\"type\": \"express_creativity\", \"variants\": [{\"sex\": "
                    + "\"woman\", \"age\": \"young_adults\", \"packs\": [" + packs + "], \"presets\": [\"" + preset + "\"], \"instruments\": [\"effects\"]}]}, "
                    // Improve a photo: a banner of the video effects' party category.
                    + "{\"type\": \"improve_photo\", \"content\": [{\"type\": \"instrument_with_banner\", \"instrument\": \"video_effects\", "
                    + "\"instrumentCategorySku\": \"party\", \"bannerUrl\": \"party.png\"}]}]}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        RecommendationsConfigLoader.Companion.getInstance().load(false);
        // The presets row polls its views every frame: frames wait for the clock, as on a device.
        ShadowChoreographer.setPaused(true);

        QuestionnaireActivity activity = Robolectric.buildActivity(QuestionnaireActivity.class).setup().get();
        EditorSession.idle(500);
        QuestionnaireActivityTest.tap(activity, activity.getString(goal));
        if (goal == R.string.photo_selection_title_express_creativity) {
            QuestionnaireActivityTest.tap(activity, activity.getString(R.string.woman));
            QuestionnaireActivityTest.tap(activity, activity.getString(R.string.age_young_adults));
        }
        activity.findViewById(R.id.btn_select_photo).performClick();
        EditorSession.idle();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(halves(app))));
        EditorSession.idle(1500);

        return activity;
    }

    @Test
    public void videoEffectsBannerOpensTheScreenOnItsCategory() throws Exception {
        QuestionnaireActivity activity = openRecommendations(R.string.photo_selection_title_improve_photo);
        EditorSession.find(activity.getWindow().getDecorView(), InstrumentWithBannerView.class).findViewById(R.id.instrument).performClick();
        EditorSession.idle(500);
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(VideoEffectChoiceActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("party", started.getStringExtra("ACTIVE_CATEGORY_SKU"));
    }

    @Test
    public void morePresetsListsTheRecommendedPresetsAndOpensThePickedOneForTuning() throws Exception {
        QuestionnaireActivity activity = openRecommendations();
        ArrayList<View> found = new ArrayList<>();
        View screen = activity.getWindow().getDecorView();
        screen.findViewsWithText(found, activity.getString(R.string.category_presets), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        EditorSession.idle(500);
        RecyclerView presets = EditorSession.find(activity.findViewById(R.id.presetsCategoryFragment), RecyclerView.class);
        presets.getChildAt(0).performClick();
        EditorSelectionView photo = null;
        for (int i = 0; i < 100 && photo == null; i++) {
            EditorSession.idle(50);
            photo = EditorSession.find(screen, EditorSelectionView.class);
        }
        assertNotNull(photo);
        assertEquals(9, AppCore.getOperationsManager().getPresetOperations().get(0).type());
    }

    @Test
    public void morePacksListsTheRecommendedPacksAndOpensThePickedPacksDetails() throws Exception {
        packs = String.valueOf(EditorSession.uninstalledPack().getPackId());
        QuestionnaireActivity activity = openRecommendations();
        // The packs, the list's last section (after the tools, whose title reads the same): scrolled to, their title tapped.
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        EditorSession.idle();
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(R.string.customize_panel), View.FIND_VIEWS_WITH_TEXT);
        found.get(found.size() - 1).performClick();
        EditorSession.idle(500);
        RecyclerView grid = fragment(activity.getSupportFragmentManager(), MorePacksFragment.class).requireView().findViewById(R.id.recycler_view);
        assertEquals(1, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        EditorSession.idle(500);
        // The picked pack's details: its content dialog.
        assertNotNull(fragment(activity.getSupportFragmentManager(), PSPackContentDialog.class));
    }

    @Test
    public void presetsCutOutStepTakesThePickedPhotoAndMovesOnToThePresetsResult() throws Exception {
        // A preset of its own: a cut-out of the built-in PIP effects (pack 62), installed for the test.
        preset = "cutout";
        step = new Operation(14, PIPEffectCookies.build(1300));
        QuestionnaireActivity activity = openRecommendations();
        PackItem builtIn = AppCore.getPackManager().getPack(62);
        builtIn.setInstalled(true);
        try {
            ArrayList<View> found = new ArrayList<>();
            View screen = activity.getWindow().getDecorView();
            screen.findViewsWithText(found, activity.getString(R.string.category_presets), View.FIND_VIEWS_WITH_TEXT);
            EditorSession.find((View) found.get(0).getParent(), RecyclerView.class).getChildAt(0).performClick();
            PosterLayout poster = null;
            for (int i = 0; i < 100 && (poster == null || poster.getAreasCount() == 0); i++) {
                EditorSession.idle(50);
                poster = EditorSession.find(screen, PosterLayout.class);
            }
            assertEquals(1, poster.getAreasCount());
            // A tap on the area opens the photo picker for it.
            EditorSession.drag(poster, poster.getWidth() / 2f, poster.getWidth() / 2f);
            assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
            activity.findViewById(R.id.bottom_bar_apply_button).performClick();
            List<OperationsManager.Pair> history = AppCore.getOperationsManager().getOperationPairs();
            for (int i = 0; i < 100 && history.size() < 2; i++) {
                EditorSession.idle(50);
                history = AppCore.getOperationsManager().getOperationPairs();
            }
            // The host moved on to the preset's result, which applied the step as the cut-out laid out on the photo (its area).
            assertNull(EditorSession.find(screen, PosterLayout.class));
            PIPEffectCookies applied = (PIPEffectCookies) history.get(1).getOperation().cookie();
            assertEquals(1300, applied.getId());
            assertEquals(1, applied.getPIPAreas().size());
        } finally {
            builtIn.setInstalled(false);
        }
    }

    /** The first fragment of the type, searched through the nested fragment managers. */
    private static Fragment fragment(FragmentManager manager, Class<?> type) {
        for (Fragment each : manager.getFragments()) {
            Fragment found = type.isInstance(each) ? each : fragment(each.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void draw(View screen) {
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** A 40x20 photo, its left half red and its right half white. */
    private static File halves(Application app) throws Exception {
        Bitmap image = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.WHITE);
        for (int x = 0; x < 20; x++) {
            for (int y = 0; y < 20; y++) {
                image.setPixel(x, y, Color.RED);
            }
        }
        File photo = new File(app.getCacheDir(), "halves.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return photo;
    }
}

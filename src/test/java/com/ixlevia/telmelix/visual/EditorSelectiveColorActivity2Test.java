package com.ixlevia.telmelix.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.algorithm.PixelColorFilters;
import com.ixlevia.telmelix.algorithm.ProcessingThread;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.data.SelectiveColorCookies;
import com.ixlevia.telmelix.data.cookies.MaskAlgorithmCookie;
import com.ixlevia.telmelix.utils.FileIOTools;
import com.ixlevia.telmelix.utils.OperationsManager;
import com.ixlevia.telmelix.utils.PhotoHolderManager;
import com.ixlevia.telmelix.utils.preset.PresetManager;
import com.ixlevia.telmelix.visual.adapter.PresetAdapter;
import com.ixlevia.telmelix.visual.components.CustomScrollBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import app.serialization.FullGsonHolder;

/**
 * J-selective-color: the reds range picked from the bar, its cyan ink dragged up, apply:
 * operation 20 holds the raised value for reds, the red half of the photo loses red and the
 * white half does not. The reds' curves leave the ends of the scale (pure red 255, white) as they
 * are, so the photo's red is a mid red. A preset's selective-colour step opened for editing
 * (J-action-sets) shows the step's values and applies them as the photo's next step.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorSelectiveColorActivity2Test {

    @Test
    public void raisedCyanOfTheRedsTakesRedOutOfTheRedsAsOperation20() throws Exception {
        PhotoHolderManager.getInstance().clear();
        EditorSession.loadPhoto(40, 20, Color.rgb(192, 0, 0));
        int before = AppCore.getOperationsManager().getOperations().size();
        EditorSelectiveColorActivity2 activity = Robolectric.buildActivity(EditorSelectiveColorActivity2.class).setup().get();
        EditorSession.idle(300);

        activity.findViewById(R.id.category_button).performClick();
        EditorSession.idle(300);
        activity.findViewById(R.id.channel_reds).performClick();
        EditorSession.idle(300);
        activity.findViewById(R.id.selective_colors_cyan).performClick();
        CustomScrollBar bar = EditorSession.find(activity.findViewById(R.id.scroll_bar_base_operation), CustomScrollBar.class);
        EditorSession.drag(bar, bar.getWidth() / 2f, bar.getWidth() * 0.95f);
        EditorSession.idle(500);
        EditorSession.tapUntilFinished(activity, R.id.bottom_bar_apply_button);

        EditorSession.assertSaved(activity, before, 20);
        List<Operation> operations = AppCore.getOperationsManager().getOperations();
        MaskAlgorithmCookie cookie = (MaskAlgorithmCookie) operations.get(operations.size() - 1).cookie();
        int[][] table = ((SelectiveColorCookies) cookie.getAttrs()).getAttrs();
        assertTrue(table[0][0] > 0);
        assertEquals(0, table[8][0]);
        Bitmap photo = PSApplication.getEditableImage().getBitmap();
        assertTrue(Color.red(photo.getPixel(photo.getWidth() / 8, photo.getHeight() / 2)) < 180);
        assertEquals(Color.WHITE, photo.getPixel(photo.getWidth() * 7 / 8, photo.getHeight() / 2));
    }

    @Test
    public void aPresetsSelectiveColourStepIsEditedAndAppliedAsTheNextStep() throws Exception {
        int before = EditorSession.open();
        // A downloaded preset of one step, as the program exports presets: the reds' yellow raised.
        int[][] table = new int[9][4];
        table[0][2] = 60;
        MaskAlgorithmCookie values = new MaskAlgorithmCookie(-25, 1, new SelectiveColorCookies(0, 0, table));
        values.setMaskOpacity(255);
        Operation step = new Operation(20, values);
        File presets = new File(FileIOTools.getDataDir(AppCore.getAppContext()), "presets");
        presets.mkdirs();
        Files.write(new File(presets, "yellowreds.hps").toPath(), FullGsonHolder.getGson().toJson(
                Collections.singletonList(OperationsManager.Pair.pair(step, null))).getBytes(StandardCharsets.UTF_8));
        PresetManager.getInstance().onPresetDownloaded("yellowreds");
        ActionSetsActivity screen = Robolectric.buildActivity(ActionSetsActivity.class,
                new Intent().putExtra(ActionSetsActivity.CATEGORY, -2)).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        ((PresetAdapter) list.getAdapter()).setData(Collections.singletonList("yellowreds"));
        EditorSession.idle();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent editor = shadowOf(screen).getNextStartedActivityForResult().intent;
        EditorSelectiveColorActivity2 activity = Robolectric.buildActivity(EditorSelectiveColorActivity2.class, editor).setup().get();
        EditorSession.idle(500);
        EditorSession.tapUntilFinished(activity, R.id.bottom_bar_apply_button);

        EditorSession.assertSaved(activity, before, 20);
        List<Operation> operations = AppCore.getOperationsManager().getOperations();
        MaskAlgorithmCookie cookie = (MaskAlgorithmCookie) operations.get(operations.size() - 1).cookie();
        assertEquals(60, ((SelectiveColorCookies) cookie.getAttrs()).getAttrs()[0][2]);
        Bitmap photo = PSApplication.getEditableImage().getBitmap();
        assertNotEquals(Color.RED, photo.getPixel(photo.getWidth() / 8, photo.getHeight() / 2));
    }

    @Test
    public void closingTheScreenStopsTheThreadThatRecoloursThePreview() throws Exception {
        EditorSession.open();
        Set<Thread> before = recolouringThreads();
        ActivityController<EditorSelectiveColorActivity2> screen = Robolectric.buildActivity(EditorSelectiveColorActivity2.class).setup();
        EditorSession.idle(300);
        CustomScrollBar bar = EditorSession.find(screen.get().findViewById(R.id.scroll_bar_base_operation), CustomScrollBar.class);
        EditorSession.drag(bar, bar.getWidth() / 2f, bar.getWidth() * 0.95f);
        EditorSession.idle(300);
        Set<Thread> started = recolouringThreads();
        started.removeAll(before);
        assertFalse(started.isEmpty());

        screen.pause().stop().destroy();
        for (int i = 0; i < 40 && started.stream().anyMatch(Thread::isAlive); i++) {
            EditorSession.idle(50);
        }
        assertTrue(started.stream().noneMatch(Thread::isAlive));
    }

    private static Set<Thread> recolouringThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> Arrays.stream(t.getStackTrace()).anyMatch(f -> f.getClassName().equals(ProcessingThread.class.getName())))
                .collect(Collectors.toSet());
    }

    @Test
    public void blueShiftedPastFullStaysInTheBlueByte() {
        int[] pixels = {Color.rgb(255, 0, 250)};
        PixelColorFilters.shiftBlueDown(1.5f, pixels);
        assertEquals(Color.rgb(255, 0, 255), pixels[0]);
    }
}

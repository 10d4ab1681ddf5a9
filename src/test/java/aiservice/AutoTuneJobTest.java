package aiservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.data.cookie.AutoTuneCookies;
import com.ixlevia.telmelix.data.cookies.MaskAlgorithmCookie;
import com.ixlevia.telmelix.visual.EditorSession;
import com.ixlevia.telmelix.visual.MainMenuActivity;
import com.ixlevia.telmelix.visual.MainMenuActivityTest;
import com.ixlevia.telmelix.visual.activities.AutoTuneToolActivity;
import com.ixlevia.telmelix.visual.viewmodel.auto_tune.AutoTuneToolViewModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * J-auto-tune: the tool asks the backend's autotune models (lightning, brightness_contrast) for the
 * photo's palette, turns both on with the answered values, and apply records operation 131 with them
 * and changes the photo by them. The tool is opened from the hub, and each control touched at its centre.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoTuneJobTest {

    private LocalBackend backend;

    @After
    public void stopBackend() {
        if (backend != null) backend.close();
    }

    @Test
    public void theAnsweredAdjustmentsAreAppliedAndRecorded() throws Exception {
        int before = EditorSession.open();
        AutoTuneToolActivity activity = openWithAnswers();
        EditorSession.tapWhereShown(activity.findViewById(R.id.bottom_bar_apply_button));
        EditorSession.awaitFinish(activity);

        EditorSession.assertSaved(activity, before, 131);
        List<Operation> operations = AppCore.getOperationsManager().getOperations();
        MaskAlgorithmCookie cookie = (MaskAlgorithmCookie) operations.get(operations.size() - 1).cookie();
        AutoTuneCookies applied = (AutoTuneCookies) cookie.getAttrs();
        // Each normalized answer v becomes the slider value 100 v - 50.
        assertEquals(new AutoTuneCookies.Lightning(30, 20, 10, true), applied.getLightning());
        assertEquals(new AutoTuneCookies.BrightnessContrast(40, -20, true), applied.getBrightnessContrast());
        // Lightning (highlights 30, midtones 20, shadows 10) lifts red's green and blue to 31, then brightness 40
        // and contrast -20 take them to 156; white stays white.
        EditorSession.assertPixel(0.125f, 0.5f, Color.rgb(255, 156, 156));
        EditorSession.assertPixel(0.875f, 0.5f, Color.WHITE);
    }

    /**
     * The mask button opens the mask panel above the bar; its strength slider dragged from the end to the middle
     * shows the red half less changed, and apply records that half strength in the operation.
     */
    @Test
    public void strengthSliderDraggedToTheMiddleHalvesTheShownAndSavedChange() throws Exception {
        int before = EditorSession.open();
        AutoTuneToolActivity activity = openWithAnswers();
        View photo = activity.findViewById(R.id.operations_component);
        int full = EditorSession.shownAt(photo, photo.getWidth() / 4, photo.getHeight() / 2);
        ViewGroup buttons = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.bottom_bar)).getChildAt(0);
        View mask = null;
        for (int i = 0; mask == null; i++) {
            if (buttons.getChildAt(i).getId() == R.id.mask_button) mask = buttons.getChildAt(i);
        }
        EditorSession.tapWhereShown(mask);

        SeekBar strength = activity.findViewById(R.id.value_bar);
        assertEquals(100, strength.getProgress());
        int[] at = new int[2];
        strength.getLocationInWindow(at);
        float y = at[1] + strength.getHeight() / 2f;
        EditorSession.drag(strength.getRootView(), at[0] + strength.getWidth() - strength.getPaddingRight(), y, at[0] + strength.getWidth() / 2f, y);
        assertEquals(50, strength.getProgress(), 2);
        int half = EditorSession.shownAt(photo, photo.getWidth() / 4, photo.getHeight() / 2);
        // The red half lifted to (255, 156, 156) at full strength, about halfway back to red at half strength.
        assertEquals(156, Color.green(full), 4);
        assertEquals(78, Color.green(half), 8);

        View panelBar = ((View) strength.getParent().getParent()).findViewById(R.id.bottom_bar);
        EditorSession.tapWhereShown(panelBar.findViewById(R.id.bottom_bar_apply_button));
        EditorSession.tapWhereShown(activity.findViewById(R.id.bottom_bar_apply_button));
        EditorSession.awaitFinish(activity);

        MaskAlgorithmCookie cookie = (MaskAlgorithmCookie) EditorSession.assertSaved(activity, before, 131).cookie();
        assertEquals(127, cookie.getMaskOpacity(), 6);
    }

    /** The recorded step reopened on its position, both adjustments tapped off, apply: the step now holds them off. */
    @Test
    public void aReopenedStepTurnedOffIsRecordedOff() throws Exception {
        int before = EditorSession.open();
        AutoTuneToolActivity first = openWithAnswers();
        EditorSession.tapWhereShown(first.findViewById(R.id.bottom_bar_apply_button));
        EditorSession.awaitFinish(first);
        EditorSession.assertSaved(first, before, 131);

        Intent reopen = new Intent(first.getIntent()).putExtra("OPERATION_POSITION", before + 1);
        AutoTuneToolActivity activity = Robolectric.buildActivity(AutoTuneToolActivity.class, reopen).setup().get();
        EditorSession.idle(500);
        RecyclerView adjustments = activity.findViewById(R.id.recycler_view);
        assertEquals(2, adjustments.getChildCount());
        adjustments.getChildAt(0).performClick();
        adjustments.getChildAt(1).performClick();
        EditorSession.idle(500);
        EditorSession.tapWhereShown(activity.findViewById(R.id.bottom_bar_apply_button));
        EditorSession.awaitFinish(activity);

        List<Operation> operations = AppCore.getOperationsManager().getOperations();
        assertEquals(before + 1, operations.size());
        AutoTuneCookies applied = (AutoTuneCookies) ((MaskAlgorithmCookie) operations.get(before).cookie()).getAttrs();
        assertFalse(applied.getLightning().getApply());
        assertFalse(applied.getBrightnessContrast().getApply());
    }

    /** Auto tune from the hub, once the backend's answers (highlights 0.8, midtones 0.7, shadows 0.6, brightness 0.9, contrast 0.3) are on. */
    private AutoTuneToolActivity openWithAnswers() throws Exception {
        MainMenuActivity hub = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        EditorSession.idle(1000);
        Intent tool = MainMenuActivityTest.click(hub, R.string.auto_tune);
        backend = new LocalBackend();
        backend.json("/ai/autotune/v1/lightning",
                "{\"artifacts\":[{\"parameters\":{\"highlights\":0.8,\"middletones\":0.7,\"shadows\":0.6}}]}");
        backend.json("/ai/autotune/v1/brightness_contrast",
                "{\"artifacts\":[{\"parameters\":{\"brightness\":0.9,\"contrast\":0.3}}]}");

        AutoTuneToolActivity activity = Robolectric.buildActivity(AutoTuneToolActivity.class, tool).setup().get();
        AutoTuneToolViewModel model = new ViewModelProvider(activity).get(AutoTuneToolViewModel.class);
        for (int i = 0; i < 100 && !model.getAutoTuneCookiesStream().getValue().getBrightnessContrast().getApply(); i++) {
            EditorSession.idle(50);
        }
        EditorSession.idle(500);
        return activity;
    }
}

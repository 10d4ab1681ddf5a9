package aiservice;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import androidx.lifecycle.ViewModelProvider;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.data.cookie.AutoTuneCookies;
import com.ixlevia.telmelix.data.cookies.MaskAlgorithmCookie;
import com.ixlevia.telmelix.visual.EditorSession;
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
 * and changes the photo by them.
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
        backend = new LocalBackend();
        backend.json("/ai/autotune/v1/lightning",
                "{\"artifacts\":[{\"parameters\":{\"highlights\":0.8,\"middletones\":0.7,\"shadows\":0.6}}]}");
        backend.json("/ai/autotune/v1/brightness_contrast",
                "{\"artifacts\":[{\"parameters\":{\"brightness\":0.9,\"contrast\":0.3}}]}");

        AutoTuneToolActivity activity = Robolectric.buildActivity(AutoTuneToolActivity.class).setup().get();
        AutoTuneToolViewModel model = new ViewModelProvider(activity).get(AutoTuneToolViewModel.class);
        for (int i = 0; i < 100 && !model.getAutoTuneCookiesStream().getValue().getBrightnessContrast().getApply(); i++) {
            EditorSession.idle(50);
        }
        EditorSession.tapUntilFinished(activity, R.id.bottom_bar_apply_button);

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
}

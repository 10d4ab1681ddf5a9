package aiservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.lifecycle.ViewModelProvider;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.visual.EditorSession;
import com.ixlevia.telmelix.visual.activities.EnhanceToolActivity;
import com.ixlevia.telmelix.visual.viewmodel.EnhanceToolActivityViewModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

/**
 * J-enhance: the tool uploads the session photo to the backend's ESRGAN upscale (x2), and apply puts
 * the answered image, fitted to the photo's size, into the session as operation 123.
 */
@RunWith(RobolectricTestRunner.class)
public class EnhanceJobTest {

    private LocalBackend backend;
    private String request = "";

    @After
    public void stopBackend() {
        if (backend != null) backend.close();
    }

    @Test
    public void theUpscaledAnswerIsAppliedAsOperation123() throws Exception {
        int before = EditorSession.open();
        int width = PSApplication.getEditableImage().getBitmap().getWidth();
        Bitmap upscaled = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
        upscaled.eraseColor(Color.GREEN);
        byte[] answer = LocalBackend.pngArtifacts(upscaled);
        backend = new LocalBackend();
        backend.on("/ai/upscale/v1/upscale_esrgan", exchange -> {
            request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            LocalBackend.reply(exchange, 200, answer);
        });

        EnhanceToolActivity activity = Robolectric.buildActivity(EnhanceToolActivity.class).setup().get();
        // The upscale runs as the screen opens; apply once its answer is in.
        EnhanceToolActivityViewModel model = new ViewModelProvider(activity).get(EnhanceToolActivityViewModel.class);
        for (int i = 0; i < 100 && !model.hasUnsavedNewResult(); i++) {
            EditorSession.idle(50);
        }
        EditorSession.tapUntilFinished(activity, R.id.bottom_bar_apply_button);

        assertTrue(request.contains("init_image"));
        EditorSession.assertSaved(activity, before, 123);
        Bitmap result = PSApplication.getEditableImage().getBitmap();
        assertEquals(width, result.getWidth());
        assertEquals(Color.GREEN, result.getPixel(10, 10));
    }
}

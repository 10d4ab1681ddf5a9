package aiservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ListView;

import app.welnevel.WelneVelConfigLoader;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.visual.EditorSession;
import com.ixlevia.telmelix.visual.WelneVelActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

/**
 * J-ai-elements: a chosen prompt of the welnevel config goes with the photo to the backend's
 * welnevel img2img; its answer is shown and apply records operation 122 with it.
 */
@RunWith(RobolectricTestRunner.class)
public class WelneVelJobTest {

    private LocalBackend backend;
    private String request = "";

    @After
    public void stopBackend() {
        if (backend != null) backend.close();
    }

    @Test
    public void aChosenPromptIsAppliedAsOperation122() throws Exception {
        int before = EditorSession.open();
        Bitmap photo = PSApplication.getEditableImage().getBitmap();
        Bitmap answered = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
        answered.eraseColor(Color.CYAN);
        byte[] answer = LocalBackend.pngArtifacts(answered);
        backend = new LocalBackend();
        backend.on("/ai/welnevel/v1/img2img", exchange -> {
            request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            LocalBackend.reply(exchange, 200, answer);
        });
        // The config was read today (its bundled copy), so the screen downloads none.
        AppCore.getPreferences().putLong("LAST_TIME_CHECK_WELNEVEL", System.currentTimeMillis());
        WelneVelConfigLoader.Companion.getInstance().getConfig(false);

        WelneVelActivity activity = Robolectric.buildActivity(WelneVelActivity.class).setup().get();
        EditorSession.idle(500);
        ListView styles = activity.findViewById(R.id.styles_list);
        styles.performItemClick(null, 1, 1);
        for (int i = 0; i < 100 && !activity.findViewById(R.id.apply_button).isEnabled(); i++) {
            EditorSession.idle(50);
        }
        EditorSession.tapUntilFinished(activity, R.id.apply_button);

        assertTrue(request.contains("\"prompt\":\"add falling snow\""));
        EditorSession.assertSaved(activity, before, 122);
        assertEquals(Color.CYAN, PSApplication.getEditableImage().getBitmap().getPixel(5, 5));
    }
}

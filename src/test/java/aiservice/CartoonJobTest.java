package aiservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.visual.EditorSession;
import com.ixlevia.telmelix.visual.activities.CartoonToolActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

/**
 * J-cartoon: tapping a style sends the photo to the backend's DualStyleGAN with that style, the
 * results screen shows the answer, and apply puts it into the session as operation 124.
 */
@RunWith(RobolectricTestRunner.class)
public class CartoonJobTest {

    private LocalBackend backend;
    private String request = "";

    @After
    public void stopBackend() {
        if (backend != null) backend.close();
    }

    @Test
    public void aChosenStyleIsRenderedAndApplied() throws Exception {
        int before = EditorSession.open();
        Bitmap cartoon = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        cartoon.eraseColor(Color.YELLOW);
        byte[] answer = LocalBackend.pngArtifacts(cartoon);
        backend = new LocalBackend();
        backend.on("/ai/dualstylegan/v1/img2img", exchange -> {
            request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            LocalBackend.reply(exchange, 200, answer);
        });

        CartoonToolActivity activity = Robolectric.buildActivity(CartoonToolActivity.class).setup().get();
        EditorSession.idle(500);
        RecyclerView styles = activity.findViewById(R.id.styles_list);
        styles.measure(0, 0);
        styles.layout(0, 0, 480, 800);
        // The second style of the bundled config (anime).
        styles.getChildAt(1).performClick();
        for (int i = 0; i < 100 && activity.findViewById(R.id.save_button) == null; i++) {
            EditorSession.idle(50);
        }
        EditorSession.tapUntilFinished(activity, R.id.save_button);

        assertTrue(request.contains("\"style_type\":\"anime\""));
        EditorSession.assertSaved(activity, before, 124);
        Bitmap result = PSApplication.getEditableImage().getBitmap();
        assertEquals(Color.YELLOW, result.getPixel(10, 10));
    }
}

package aiservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.visual.EditorSession;
import com.ixlevia.telmelix.visual.activities.FacialRecognitionActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * J-facial: tapping an expression sends the photo and its choice to the emotion editor (the setting
 * ailabapi_url, answered here), the result screen shows the answer, and apply records operation 125.
 */
@RunWith(RobolectricTestRunner.class)
public class FacialExpressionJobTest {

    private LocalBackend backend;
    private String request = "";

    @After
    public void stopService() {
        if (backend != null) backend.close();
    }

    @Test
    public void aChosenExpressionIsMadeAndApplied() throws Exception {
        int before = EditorSession.open();
        Bitmap smiling = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        smiling.eraseColor(Color.MAGENTA);
        byte[] answer = ("{\"data\":{\"image\":\"" + LocalBackend.base64Png(smiling) + "\"}}").getBytes(StandardCharsets.UTF_8);
        // The AI Lab services share this machine's port with the backend.
        backend = new LocalBackend();
        HttpServer server = backend.server;
        String path = new URL(RuntimeEnvironment.getApplication().getString(R.string.ailabapi_url)).getPath();
        server.createContext(path + "api/portrait/effects/emotion-editor", exchange -> {
            request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            LocalBackend.reply(exchange, 200, answer);
        });

        FacialRecognitionActivity activity = Robolectric.buildActivity(FacialRecognitionActivity.class).setup().get();
        EditorSession.idle(500);
        RecyclerView choices = activity.findViewById(R.id.service_choice_list);
        choices.measure(0, 0);
        choices.layout(0, 0, 480, 800);
        // The last expression offered: smile (13).
        choices.getChildAt(3).performClick();
        for (int i = 0; i < 100 && activity.findViewById(R.id.save_button) == null; i++) {
            EditorSession.idle(50);
        }
        EditorSession.tapUntilFinished(activity, R.id.save_button);

        assertTrue(request.contains("name=\"service_choice\"") && request.contains("\r\n\r\n13\r\n"));
        EditorSession.assertSaved(activity, before, 125);
        Bitmap result = PSApplication.getEditableImage().getBitmap();
        assertEquals(Color.MAGENTA, result.getPixel(10, 10));
    }
}

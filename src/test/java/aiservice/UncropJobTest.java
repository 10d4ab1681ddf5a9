package aiservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.visual.EditorSession;
import com.ixlevia.telmelix.visual.activities.uncrop.EditorUncropActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * J-uncrop: with the remote config giving the tool credits, a chosen ratio (1:1) sends the photo
 * and a square canvas to the backend's outpaint; the answer is listed, and apply records operation
 * 128 with it.
 */
@RunWith(RobolectricTestRunner.class)
public class UncropJobTest {

    private LocalBackend backend;
    private JsonObject savedConfig;
    private String request = "";

    @After
    public void restore() {
        if (backend != null) backend.close();
        LocalBackend.restoreConfig(savedConfig);
    }

    @Test
    public void aChosenRatioIsOutpaintedAndApplied() throws Exception {
        int before = EditorSession.open();
        // As the remote config's loader applies a config that gives the tool three credits.
        savedConfig = LocalBackend.grant("uncrop_tool_state", "{\"enabled\":true,\"credits\":3}");
        AppCore.getPreferences().putInt("UNCROP_TOOL_CREDITS", 3);

        Bitmap square = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.GREEN);
        byte[] answer = LocalBackend.pngArtifacts(square);
        backend = new LocalBackend();
        backend.on("/ai/uncrop/v1/outpaint", exchange -> {
            request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            LocalBackend.reply(exchange, 200, answer);
        });

        EditorUncropActivity activity = Robolectric.buildActivity(EditorUncropActivity.class).setup().get();
        EditorSession.idle(500);
        RecyclerView ratios = activity.findViewById(R.id.recycler_view);
        ratios.measure(0, 0);
        ratios.layout(0, 0, 480, 200);
        // The first ratio offered: 1:1.
        ratios.getChildAt(0).performClick();
        EditorSession.idle(200);
        activity.findViewById(R.id.button_3).performClick();
        for (int i = 0; i < 100 && activity.findViewById(R.id.bottom_bar_apply_button) == null; i++) {
            EditorSession.idle(50);
        }
        EditorSession.tapUntilFinished(activity, R.id.bottom_bar_apply_button);

        Matcher canvas = Pattern.compile("\"canvas_h\":(\\d+),\"canvas_w\":(\\d+)").matcher(request);
        assertTrue(request, canvas.find());
        assertEquals(canvas.group(1), canvas.group(2));
        EditorSession.assertSaved(activity, before, 128);
        Bitmap result = PSApplication.getEditableImage().getBitmap();
        assertEquals(result.getWidth(), result.getHeight());
        assertEquals(Color.GREEN, result.getPixel(5, 5));
    }
}

package aiservice;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.visual.EditorSession;
import com.ixlevia.telmelix.visual.activities.object_removal.EditorLanriVelActivity;
import com.ixlevia.telmelix.visual.components.EditorLanriVelComponent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

/**
 * J-object-removal: the brushed mask and the photo go to the backend's inpaint; its two answers are
 * listed, the first is chosen, previewed and applied as operation 116.
 */
@RunWith(RobolectricTestRunner.class)
public class ObjectRemovalJobTest {

    private LocalBackend backend;
    private JsonObject savedConfig;
    private String request = "";

    @After
    public void restore() {
        if (backend != null) backend.close();
        LocalBackend.restoreConfig(savedConfig);
    }

    @Test
    public void aBrushedObjectIsRemovedAndTheChosenResultApplied() throws Exception {
        int before = EditorSession.open();
        // As the remote config's loader applies a config that enables the tool with credits.
        savedConfig = LocalBackend.grant("remove_object_state", "{\"enabled\":true,\"credits\":3}");
        AppCore.getPreferences().putInt("CD_CREDITS", 3);

        Bitmap first = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        first.eraseColor(Color.GREEN);
        Bitmap second = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        second.eraseColor(Color.BLUE);
        byte[] answer = LocalBackend.pngArtifacts(first, second);
        backend = new LocalBackend();
        backend.on("/ai/objectremove/v1/inpaint", exchange -> {
            request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            LocalBackend.reply(exchange, 200, answer);
        });

        EditorLanriVelActivity activity = Robolectric.buildActivity(EditorLanriVelActivity.class).setup().get();
        EditorSession.idle(500);
        EditorLanriVelComponent view = EditorSession.find(activity.getWindow().getDecorView(), EditorLanriVelComponent.class);
        float w = view.getWidth(), h = view.getHeight();
        EditorSession.drag(view, w * 0.2f, h * 0.3f, w * 0.4f, h * 0.6f);
        EditorSession.drag(view, w * 0.5f, h * 0.3f, w * 0.7f, h * 0.6f);
        activity.findViewById(R.id.apply).performClick();
        RecyclerView results = null;
        for (int i = 0; i < 100 && results == null; i++) {
            EditorSession.idle(50);
            results = activity.findViewById(R.id.recycler_view);
        }
        assertTrue(request, request.contains("mask_image"));
        results.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        results.layout(0, 0, 480, 800);
        results.getChildAt(0).findViewById(R.id.first_image).performClick();
        for (int i = 0; i < 100 && activity.findViewById(R.id.bottom_bar_apply_button) == null; i++) {
            EditorSession.idle(50);
        }
        EditorSession.tapUntilFinished(activity, R.id.bottom_bar_apply_button);

        EditorSession.assertSaved(activity, before, 116);
        // The first answer (green, kept as JPEG) replaced the photo's red.
        int pixel = PSApplication.getEditableImage().getBitmap().getPixel(5, 5);
        assertTrue(Integer.toHexString(pixel), Color.green(pixel) > 240 && Color.red(pixel) < 15);
    }
}

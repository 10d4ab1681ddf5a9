package aiservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import android.content.Intent;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.google.gson.JsonObject;
import com.ixlevia.lib.briviren.data.BriviRenApi;
import com.ixlevia.lib.briviren.data.local.BriviRenTransformJob;
import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.visual.EditorSession;
import com.ixlevia.telmelix.visual.MainMenuActivity;
import com.ixlevia.telmelix.visual.MainMenuActivityTest;
import com.ixlevia.telmelix.visual.activities.EditorBriviRenActivity;
import com.ixlevia.telmelix.visual.fragments.SimpleDialogFragment;
import com.ixlevia.telmelix.visual.viewmodel.EditorBriviRenViewModel;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import app.result3.Result2;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/**
 * J-ai-transform: the BriviRen service (briviren_api_url) takes the upload, the transform job and
 * gives the result to download; the AI sharpen and denoise screen, whose key the remote config holds
 * in a form only the native key call decodes (it refuses here), shows the error.
 */
@RunWith(RobolectricTestRunner.class)
public class BriviRenJobTest {

    private LocalBackend backend;
    private JsonObject savedConfig;
    private String transform = "";

    @After
    public void restore() {
        if (backend != null) backend.close();
        LocalBackend.restoreConfig(savedConfig);
    }

    @Test
    public void theServiceTransformsAnUploadedPhoto() throws Exception {
        Bitmap sharp = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        sharp.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        sharp.compress(Bitmap.CompressFormat.PNG, 100, png);
        backend = new LocalBackend();
        HttpServer server = backend.server;
        String api = "/briviren/web_api/v1/";
        server.createContext(api + "upload", exchange -> {
            exchange.getRequestBody().readAllBytes();
            LocalBackend.reply(exchange, 200, "{\"data\":{\"uid\":\"u1\"}}".getBytes(StandardCharsets.UTF_8));
        });
        server.createContext(api + "transform", exchange -> {
            transform = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            LocalBackend.reply(exchange, 200, "{\"data\":{\"trans_id\":\"t1\",\"status\":\"finish\"}}".getBytes(StandardCharsets.UTF_8));
        });
        server.createContext(api + "download", exchange -> {
            exchange.getRequestBody().readAllBytes();
            LocalBackend.reply(exchange, 200, png.toByteArray());
        });

        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        Result2<Bitmap> result = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> new BriviRenApi("k").transformImage(photo, BriviRenTransformJob.SHARPHENER, continuation));

        assertTrue(String.valueOf(result), result instanceof Result2.Success);
        assertEquals(Color.BLUE, ((Result2.Success<Bitmap>) result).getData().getPixel(4, 4));
        assertTrue(transform, transform.contains("u1"));
    }

    /**
     * From the hub, AI sharpen opens its screen, which runs the job as it opens; the key refusal
     * stops it: the error dialog shows, no credit is spent, and apply closes with no step added.
     */
    @Test
    public void fromTheHubTheSharpenScreenShowsTheKeyRefusal() throws Exception {
        int before = EditorSession.open();
        savedConfig = LocalBackend.grant("ai_sharpen", "{\"enabled\":true,\"key\":\"7.a2V5\"}");
        AppCore.getPreferences().putInt("VANCE_SHARPEN_CREDITS", 2);
        MainMenuActivity hub = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        EditorSession.idle(1000);
        Intent opened = MainMenuActivityTest.click(hub, R.string.ai_sharpen);

        EditorBriviRenActivity screen = Robolectric.buildActivity(EditorBriviRenActivity.class, opened).setup().get();
        EditorSession.idle(500);

        assertEquals(120, new ViewModelProvider(screen).get(EditorBriviRenViewModel.class).getOperation().type());
        SimpleDialogFragment error = (SimpleDialogFragment) screen.getSupportFragmentManager().findFragmentByTag("SimpleDialog");
        TextView message = error.getDialog().findViewById(android.R.id.message);
        assertEquals(screen.getString(R.string.error_dialog_text), message.getText().toString());
        assertEquals(2, AppCore.getPreferences().getIntWithDefault("VANCE_SHARPEN_CREDITS", 0));
        screen.findViewById(R.id.bottom_bar_apply_button).performClick();
        EditorSession.idle();
        assertTrue(screen.isFinishing());
        assertEquals(before, AppCore.getOperationsManager().getOperations().size());
    }
}

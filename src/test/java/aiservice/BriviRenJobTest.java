package aiservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.lifecycle.SavedStateHandle;

import com.google.gson.JsonObject;
import com.ixlevia.lib.briviren.data.BriviRenApi;
import com.ixlevia.lib.briviren.data.local.BriviRenTransformJob;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.ProgressState;
import com.ixlevia.telmelix.visual.EditorSession;
import com.ixlevia.telmelix.visual.viewmodel.EditorBriviRenViewModel;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import app.result3.Result2;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/**
 * J-ai-transform (no screen starts it): the BriviRen service (briviren_api_url) takes the upload,
 * the transform job and gives the result to download; the editor's view model, whose key the remote
 * config holds in a form only the native key call decodes (it refuses here), reports the error.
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

    @Test
    public void withoutADecodableKeyThePreviewFails() throws Exception {
        EditorSession.open();
        savedConfig = LocalBackend.grant("ai_sharpen", "{\"enabled\":true,\"key\":\"7.a2V5\"}");
        AppCore.getPreferences().putInt("VANCE_SHARPEN_CREDITS", 2);

        EditorBriviRenViewModel viewModel = new EditorBriviRenViewModel(new SavedStateHandle());
        viewModel.fillOperationAtPosition(-1, 120);
        viewModel.preparePreview();
        EditorSession.idle(500);

        EditorBriviRenViewModel.EditorEvent event = viewModel.getUiEventStream().getValue().getContentIfNotHandled();
        assertTrue(String.valueOf(event), event instanceof EditorBriviRenViewModel.EditorEvent.Error);
        assertNotNull(((EditorBriviRenViewModel.EditorEvent.Error) event).getThrowable());
        assertEquals(ProgressState.IDLE, viewModel.getProgressState());
        assertEquals(2, AppCore.getPreferences().getIntWithDefault("VANCE_SHARPEN_CREDITS", 0));
    }
}

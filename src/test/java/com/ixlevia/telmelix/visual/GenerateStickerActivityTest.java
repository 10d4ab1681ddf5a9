package com.ixlevia.telmelix.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;
import android.widget.EditText;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.data.Clipart;
import com.ixlevia.telmelix.utils.StickersStore;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * J-sticker-gen: the prompt goes to the AI backend's text-to-image service (the setting
 * backend_api_url, answered here by a local stand-in after its login), and the picture comes back
 * as a new custom sticker whose id is the screen's result.
 */
@RunWith(RobolectricTestRunner.class)
public class GenerateStickerActivityTest {

    private HttpServer server;
    private String prompt;

    @After
    public void stopService() {
        if (server != null) server.stop(0);
    }

    @Test
    public void generatedPictureBecomesTheReturnedSticker() throws Exception {
        startBackend();
        GenerateStickerActivity activity = Robolectric.buildActivity(GenerateStickerActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.prompt_text)).setText("a red fox");
        activity.findViewById(R.id.generate_button).performClick();
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            EditorSession.idle(50);
        }

        assertEquals("a red fox", prompt);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        int id = shadowOf(activity).getResultIntent().getIntExtra("id", 0);
        Clipart sticker = StickersStore.getInstance().getClipart(id);
        int pixel = BitmapFactory.decodeFile(sticker.getPath()).getPixel(4, 4);
        assertTrue(Color.blue(pixel) > 200 && Color.red(pixel) < 50);
    }

    private void startBackend() throws Exception {
        URL url = new URL(RuntimeEnvironment.getApplication().getString(R.string.backend_api_url));
        // Other builds on this machine may hold the port for a moment.
        for (int i = 0; server == null; i++) {
            try {
                server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
            } catch (BindException e) {
                if (i == 40) throw e;
                Thread.sleep(500);
            }
        }
        // A token that expires in 2100.
        String token = encode("{\"alg\":\"none\"}") + "." + encode("{\"exp\":4102444800}") + ".sig";
        server.createContext(url.getPath() + "/auth/jwt/login", exchange ->
                answer(exchange, "{\"access_token\":\"" + token + "\",\"refresh_token\":\"" + token + "\"}"));
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        String artifact = Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP);
        server.createContext(url.getPath() + "/ai/flux/v1/txt2img", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            prompt = body.replaceAll("(?s).*\"prompt\"\\s*:\\s*\"([^\"]*)\".*", "$1");
            answer(exchange, "{\"artifacts\":[{\"mime\":\"image/jpeg\",\"base64\":\"" + artifact + "\"}]}");
        });
        server.start();
    }

    private static String encode(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(bytes);
        }
    }
}

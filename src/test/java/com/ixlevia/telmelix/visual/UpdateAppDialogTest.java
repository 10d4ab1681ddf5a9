package com.ixlevia.telmelix.visual;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.visual.activities.EnhanceToolActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * J-whats-new: when the AI backend (the setting backend_api_url, a local stand-in here) answers that
 * this app's API is gone (410), the tool offers the app's update; "update" opens the store page.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateAppDialogTest {

    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop(0);
    }

    @Test
    public void goneApiOffersTheUpdateInTheStore() throws Exception {
        URL backend = new URL(RuntimeEnvironment.getApplication().getString(R.string.backend_api_url));
        for (int i = 0; server == null; i++) {
            try {
                server = HttpServer.create(new InetSocketAddress(backend.getHost(), backend.getPort()), 0);
            } catch (BindException e) {
                if (i == 40) throw e;
                Thread.sleep(500);
            }
        }
        String token = part("{\"alg\":\"HS256\",\"typ\":\"JWT\"}") + "." + part("{\"exp\":4102444800}") + ".c2ln";
        server.createContext(backend.getPath() + "/auth/jwt/login",
                exchange -> answer(exchange, 200, "{\"access_token\":\"" + token + "\",\"refresh_token\":\"" + token + "\"}"));
        server.createContext(backend.getPath() + "/ai/upscale/v1/upscale_esrgan", exchange -> answer(exchange, 410, "{}"));
        server.start();

        EditorSession.open();
        EnhanceToolActivity activity = Robolectric.buildActivity(EnhanceToolActivity.class).setup().get();
        UpdateAppDialog dialog = null;
        for (int i = 0; i < 200 && dialog == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = (UpdateAppDialog) activity.getSupportFragmentManager().findFragmentByTag(UpdateAppDialog.class.getSimpleName());
        }

        dialog.requireView().findViewById(R.id.positive_btn).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
    }

    private static String part(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    private static void answer(HttpExchange exchange, int code, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

package com.ixlevia.telmelix.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.utils.OperationsManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import app.serialization.BasicGsonHolder;

/**
 * J-preset: a preset opened by name is downloaded from the presets' CDN (the setting presets_cdn_url,
 * answered here by a local stand-in); its operations become the session's and, once a photo is
 * picked, the editor hub opens on it.
 */
@RunWith(RobolectricTestRunner.class)
public class PresetActivityTest {

    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop(0);
    }

    @Test
    public void downloadedPresetOpensInTheEditorHubOnThePickedPhoto() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
        serve("/retro.hps", BasicGsonHolder.getGson().toJson(
                Collections.singletonList(OperationsManager.Pair.pair(new Operation(8), null))));

        Activity grid = Robolectric.buildActivity(Activity.class).setup().get();
        PresetActivity.start(grid, "retro");
        Intent start = shadowOf(grid).getNextStartedActivity();
        // Robolectric lists every start among the starts for a result too.
        shadowOf(grid).getNextStartedActivityForResult();
        PresetActivity activity = Robolectric.buildActivity(PresetActivity.class, start).setup().get();
        for (int i = 0; i < 200 && shadowOf(activity).peekNextStartedActivityForResult() == null; i++) {
            EditorSession.idle(50);
        }
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals(8, AppCore.getOperationsManager().getPresetOperations().get(0).type());
        assertTrue(AppCore.getOperationsManager().isPresetMode());

        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/photo/1")));
        Intent hub = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainMenuActivity.class.getName(), hub.getComponent().getClassName());
        assertEquals("content://media/photo/1", hub.getStringExtra("FILE_URI"));
        assertTrue(activity.isFinishing());
    }

    void serve(String file, String json) throws Exception {
        byte[] answer = json.getBytes(StandardCharsets.UTF_8);
        URL url = new URL(RuntimeEnvironment.getApplication().getString(R.string.presets_cdn_url));
        // Other builds on this machine may hold the port for a moment.
        for (int i = 0; server == null; i++) {
            try {
                server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
            } catch (BindException e) {
                if (i == 40) throw e;
                Thread.sleep(500);
            }
        }
        server.createContext(url.getPath() + file.substring(1), exchange -> {
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(answer);
            }
        });
        server.start();
    }
}

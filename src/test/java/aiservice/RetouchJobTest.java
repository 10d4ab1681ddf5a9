package aiservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import androidx.lifecycle.ViewModelProvider;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.visual.EditorSession;
import com.ixlevia.telmelix.visual.activities.RetouchToolActivity;
import com.ixlevia.telmelix.visual.viewmodel.RetouchToolViewModel;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * J-retouch: the tool uploads the session photo to the smart-skin service (the setting ailabapi_url,
 * answered here by a local stand-in), downloads the image the answer names, and apply puts it into
 * the session and the history as operation 132.
 */
@RunWith(RobolectricTestRunner.class)
public class RetouchJobTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private int uploads;

    @After
    public void stopService() {
        if (server != null) server.stop(0);
    }

    @Test
    public void retouchAndApplyPutsTheDownloadedResultIntoTheSession() throws Exception {
        int before = EditorSession.open();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
        serve();

        RetouchToolActivity activity = Robolectric.buildActivity(RetouchToolActivity.class).setup().get();
        RetouchToolViewModel model = new ViewModelProvider(activity).get(RetouchToolViewModel.class);
        for (int i = 0; i < 200 && model.getLastResult() == null; i++) {
            EditorSession.idle(50);
        }
        // The result shows before apply: the before/after view fills the screen above the bar.
        EditorSession.assertResultShownAboveBar(activity);
        EditorSession.tapUntilFinished(activity, R.id.bottom_bar_apply_button);

        assertTrue(uploads > 0);
        EditorSession.assertSaved(activity, before, 132);
        Bitmap result = PSApplication.getEditableImage().getBitmap();
        assertEquals(Color.BLUE, result.getPixel(result.getWidth() / 4, result.getHeight() / 2));
    }

    private void serve() throws Exception {
        URL url = new URL(app.getString(R.string.ailabapi_url));
        // Other builds on this machine may hold the port for a moment.
        for (int i = 0; server == null; i++) {
            try {
                server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
            } catch (BindException e) {
                if (i == 40) throw e;
                Thread.sleep(500);
            }
        }
        Bitmap retouched = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        retouched.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        retouched.compress(Bitmap.CompressFormat.PNG, 100, png);
        byte[] image = png.toByteArray();
        byte[] answer = ("{\"data\":{\"image_url\":\"" + url + "result.png\"}}").getBytes(StandardCharsets.UTF_8);
        server.createContext(url.getPath() + "api/portrait/effects/smart-skin", exchange -> {
            uploads = exchange.getRequestBody().readAllBytes().length;
            reply(exchange, answer);
        });
        server.createContext(url.getPath() + "result.png", exchange -> reply(exchange, image));
        server.start();
    }

    private static void reply(com.sun.net.httpserver.HttpExchange exchange, byte[] body) throws java.io.IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

package aiservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.util.Base64;

import androidx.lifecycle.ViewModelProvider;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.utils.PhotoHolderManager;
import com.ixlevia.telmelix.visual.EditorSession;
import com.ixlevia.telmelix.visual.activities.ColorizeToolActivity;
import com.ixlevia.telmelix.visual.viewmodel.colorize.ColorizeToolViewModel;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * J-colorize: the tool sends the session photo to the colorize service (the setting ailabapi_url,
 * answered here by a local stand-in), shows the result, and apply puts it into the session and the
 * history as operation 127.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorizeJobTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private int uploads;
    private int before;

    @Before
    public void sessionPhotoAndNetwork() throws Exception {
        Bitmap photo = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GRAY);
        File file = new File(app.getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AppCore.getPreferences().putString("SELECTED_PATH", file.getPath());
        PhotoHolderManager.getInstance().load(false);
        before = AppCore.getOperationsManager().getOperations().size();
        // The device is online.
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
    }

    @After
    public void stopService() {
        if (server != null) server.stop(0);
    }

    @Test
    public void colorizeAndApplyPutsTheServiceResultIntoTheSession() throws Exception {
        Bitmap coloured = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        coloured.eraseColor(Color.GREEN);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        coloured.compress(Bitmap.CompressFormat.PNG, 100, png);
        serve(200, "{\"data\":{\"image\":\"" + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP) + "\"}}");

        ColorizeToolActivity activity = Robolectric.buildActivity(ColorizeToolActivity.class).setup().get();
        ColorizeToolViewModel model = new ViewModelProvider(activity).get(ColorizeToolViewModel.class);
        for (int i = 0; i < 200 && model.getCurrentResult() == null; i++) {
            idle();
        }
        // The result shows before apply: the before/after view fills the screen above the bar.
        EditorSession.assertResultShownAboveBar(activity);
        activity.findViewById(R.id.bottom_bar_apply_button).performClick();
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            idle();
        }

        assertTrue(uploads > 0);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<Operation> operations = AppCore.getOperationsManager().getOperations();
        assertEquals(before + 1, operations.size());
        assertEquals(127, operations.get(operations.size() - 1).type());
        Bitmap result = PSApplication.getEditableImage().getBitmap();
        assertEquals(Color.GREEN, result.getPixel(result.getWidth() / 2, result.getHeight() / 2));
    }

    private void serve(int code, String json) throws Exception {
        byte[] answer = json.getBytes(StandardCharsets.UTF_8);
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
        server.createContext(url.getPath() + "api/image/effects/image-colorization", exchange -> {
            uploads = exchange.getRequestBody().readAllBytes().length;
            exchange.sendResponseHeaders(code, answer.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(answer);
            }
        });
        server.start();
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }
}

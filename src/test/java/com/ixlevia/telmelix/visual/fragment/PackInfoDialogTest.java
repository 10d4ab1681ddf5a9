package com.ixlevia.telmelix.visual.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.PSPackage;
import com.ixlevia.telmelix.data.PackItem;
import com.ixlevia.telmelix.push.PushAction;
import com.ixlevia.telmelix.utils.PackNameFormatter;
import com.ixlevia.telmelix.visual.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** J-pack-info: a pack-info push opens the pack's dialog; its Download button installs the pack from the download server. */
@RunWith(RobolectricTestRunner.class)
public class PackInfoDialogTest {

    private static void idle(int millis) throws InterruptedException {
        for (int t = 0; t < millis; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void thePacksDialogDownloadsAndInstallsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (!WorkManager.isInitialized()) {
            WorkManager.initialize(app, new Configuration.Builder().build());
        }
        AppCore.getPreferences().putBoolean("SHOW_PRIVACY_POLICY", false);
        AppCore.getPreferences().putBoolean("SHOW_GDPR", false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 100 && !AppCore.getPackManager().isReady(); i++) {
            idle(100);
        }
        PSPackage pack = null;
        for (Object item : AppCore.getPackManager().getAllPacks()) {
            if (item instanceof PSPackage && !((PackItem<?>) item).isInstalled() && !((PackItem<?>) item).getSku().isEmpty()) {
                pack = (PSPackage) item;
                break;
            }
        }
        assertNotNull(pack);

        // The device is online.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);

        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("item_1.txt"));
            out.write(1);
        }
        byte[] body = zip.toByteArray();
        URL base = new URL(app.getString(R.string.pack_cdn_url));
        HttpServer server = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
        server.createContext(base.getPath(), exchange -> {
            boolean isPack = exchange.getRequestURI().getPath().endsWith(".zip");
            exchange.sendResponseHeaders(isPack ? 200 : 404, isPack ? body.length : -1);
            if (isPack) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        try {
            new PushAction.OpenPackageInfo("u1", pack.getPackId()).process(activity);
            idle(1000);
            PSPackContentDialog dialog = (PSPackContentDialog) activity.getSupportFragmentManager().findFragmentByTag("PackContentDialog");
            View view = dialog.requireView();
            assertEquals(PackNameFormatter.format(pack.getName()), ((TextView) view.findViewById(R.id.pack_title)).getText().toString());
            TextView button = view.findViewById(R.id.primary_button);
            assertEquals(app.getString(R.string.download), button.getText().toString());
            button.performClick();
            for (int i = 0; i < 100 && !pack.isInstalled(); i++) {
                idle(100);
            }
        } finally {
            server.stop(0);
        }
        assertTrue(pack.isInstalled());
    }
}

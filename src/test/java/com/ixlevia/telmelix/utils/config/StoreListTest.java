package com.ixlevia.telmelix.utils.config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.PackItem;
import com.ixlevia.telmelix.utils.config.worker.ConfigWorkerLauncher;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The store list: the remote config (setting remote_config_url) names a new packs config version,
 * the packs config is downloaded from the same server, and the catalog offers its packs (here a
 * smart-effects pack, content type 11) without any being installed.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreListTest {

    @Test
    public void theCatalogOffersTheConfiguredPacks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (!WorkManager.isInitialized()) {
            WorkManager.initialize(app, new Configuration.Builder().build());
        }
        AppCore.getPreferences().putLong("LAST_TIME_CHECK_CONFIG3", 0L);
        byte[] remoteConfig = "{\"packs_config_version\": 99}".getBytes(StandardCharsets.UTF_8);
        byte[] packsConfig = "{\"packs\": [{\"id\": 9200, \"sku\": \"smartstore\", \"contentType\": 11, \"startId\": 92001, \"endId\": 92004}]}"
                .getBytes(StandardCharsets.UTF_8);
        URL base = new URL(app.getString(R.string.remote_config_url));
        HttpServer server = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
        server.createContext(base.getPath(), exchange -> {
            byte[] body = exchange.getRequestURI().getPath().endsWith("packs.php") ? packsConfig : remoteConfig;
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            ConfigWorkerLauncher.start(app);
            for (int i = 0; i < 100 && AppCore.getPackManager().getPack(9200) == null; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            server.stop(0);
        }

        PackItem<?> pack = AppCore.getPackManager().getPack(9200);
        assertNotNull(pack);
        assertFalse(pack.isInstalled());
        assertTrue(AppCore.getPackManager().getPacksOfType(11).contains(pack));
    }
}

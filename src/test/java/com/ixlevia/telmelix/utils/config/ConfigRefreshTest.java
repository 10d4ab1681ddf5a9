package com.ixlevia.telmelix.utils.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.utils.config.worker.ConfigWorker;
import com.ixlevia.telmelix.utils.config.worker.ConfigWorkerLauncher;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** J-config-refresh: the config worker downloads the remote config (setting remote_config_url) once it is due, and applies it. */
@RunWith(RobolectricTestRunner.class)
public class ConfigRefreshTest {

    private static boolean succeeded(Application app) throws Exception {
        for (WorkInfo info : WorkManager.getInstance(app).getWorkInfosForUniqueWork(ConfigWorker.WORK_NAME).get()) {
            if (info.getState() == WorkInfo.State.SUCCEEDED) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theWorkerDownloadsAndAppliesTheConfig() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (!WorkManager.isInitialized()) {
            WorkManager.initialize(app, new Configuration.Builder().build());
        }
        // The last download was long ago, so a new one is due.
        AppCore.getPreferences().putLong("LAST_TIME_CHECK_CONFIG3", 0L);
        byte[] body = "{\"tab1\": {\"id\": 7, \"content\": [], \"categories\": []}, \"update_config_interval\": 3600}"
                .getBytes(StandardCharsets.UTF_8);
        URL base = new URL(app.getString(R.string.remote_config_url));
        HttpServer server = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
        List<String> asked = new ArrayList<>();
        server.createContext(base.getPath(), exchange -> {
            asked.add(exchange.getRequestURI().getPath());
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            ConfigWorkerLauncher.start(app);
            for (int i = 0; i < 100 && !succeeded(app); i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            server.stop(0);
        }

        assertTrue(succeeded(app));
        assertEquals(List.of(base.getPath() + "telmelix/index.php"), asked);
        assertEquals(3600L, AppCore.getPreferences().getLong("UPDATE_CONFIG_INTERVAL"));
        assertTrue(AppCore.getPreferences().getLong("LAST_TIME_CHECK_CONFIG3") > 0);
    }
}

package com.ixlevia.telmelix.utils.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.utils.config.worker.ConfigWorker;
import com.ixlevia.telmelix.visual.EditorSession;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/**
 * J-config-refresh: the config worker that the program's start queues downloads the remote config
 * (setting remote_config_url), due at a first start, and applies it.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigRefreshTest {
    /** The setting remote_config_url (checked below); the server answers before the program starts. */
    private static final String CONFIG_URL = "http://localhost:8080/config/";
    private static HttpServer server;

    private static boolean succeeded(Application app) throws Exception {
        for (WorkInfo info : WorkManager.getInstance(app).getWorkInfosForUniqueWork(ConfigWorker.WORK_NAME).get()) {
            if (info.getState() == WorkInfo.State.SUCCEEDED) {
                return true;
            }
        }
        return false;
    }

    @BeforeClass
    public static void serveTheConfig() throws Exception {
        server = EditorSession.startConfigServer("/config/telmelix/index.php",
                "{\"tab1\": {\"id\": 7, \"content\": [], \"categories\": []}, \"update_config_interval\": 3600}");
    }

    @AfterClass
    public static void stopTheServer() {
        server.stop(0);
    }

    @Test
    public void theWorkerDownloadsAndAppliesTheConfig() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(CONFIG_URL, app.getString(R.string.remote_config_url));
        for (int i = 0; i < 100 && !(succeeded(app) && EditorSession.configRequests.contains("/config/telmelix/index.php")); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(EditorSession.configRequests.contains("/config/telmelix/index.php"));
        assertEquals(3600L, AppCore.getPreferences().getLong("UPDATE_CONFIG_INTERVAL"));
        assertTrue(AppCore.getPreferences().getLong("LAST_TIME_CHECK_CONFIG3") > 0);
    }
}

package com.ixlevia.telmelix.visual;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * J-preset-collections: the remote config (setting remote_config_url) names an editor category with its
 * presets; the collections screen shows it as a tab whose grid lists them, and a tapped preset opens in PresetActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class PresetCategoriesActivityTest {

    @Test
    public void aPresetOfTheConfiguredCategoryOpens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        byte[] config = ("{\"tab1\": {\"id\": 1, \"content\": [], \"categories\": [{\"idName\": \"editor\", \"title\": \"Retro\","
                + " \"presetsSKU\": \"retro_set\", \"presets\": [\"warm\", \"sepia\"]}]}}").getBytes(StandardCharsets.UTF_8);
        URL base = new URL(app.getString(R.string.remote_config_url));
        HttpServer server = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
        server.createContext(base.getPath(), exchange -> {
            exchange.sendResponseHeaders(200, config.length);
            exchange.getResponseBody().write(config);
            exchange.close();
        });
        server.start();
        boolean[] done = {false};
        try {
            AppCore.getPreferences().putLong("LAST_TIME_CHECK_CONFIG3", 0L);
            AppCore.getTemplates().request(() -> done[0] = true);
            for (int i = 0; i < 100 && !done[0]; i++) {
                EditorSession.idle(100);
            }
        } finally {
            server.stop(0);
        }
        // The category's own list on the presets server was checked today, so the config's list stands.
        AppCore.getPreferences().putLong("LAST_TIME_CHECK_PRESET_CATEGORY_retro_set", System.currentTimeMillis());

        PresetCategoriesActivity activity = Robolectric.buildActivity(PresetCategoriesActivity.class).setup().get();
        EditorSession.idle(500);
        RecyclerView grid = EditorSession.find(activity.findViewById(R.id.view_pager), RecyclerView.class);
        grid = EditorSession.find(grid.getChildAt(0), RecyclerView.class);
        assertEquals(2, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PresetActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("sepia", next.getStringExtra("PRESET_NAME"));
    }
}

package com.ixlevia.telmelix.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J-art-text: the packs config that the start downloads names two art text styles (content type 17); the hub's
 * art text chooser lists them, and a style chosen downloads from the packs' server and opens the art text editor.
 */
@RunWith(RobolectricTestRunner.class)
public class ArtTextStylesTest {
    private static HttpServer server;

    @BeforeClass
    public static void serveTheConfig() throws Exception {
        server = EditorSession.startConfigServer("packs.php", "{\"packs\": [{\"id\": 9301, \"sku\": \"arttextone\", \"contentType\": 17},"
                + " {\"id\": 9302, \"sku\": \"arttexttwo\", \"contentType\": 17}]}", "", "{\"packs_config_version\": 99}");
    }

    @AfterClass
    public static void stopTheServer() {
        server.stop(0);
    }

    @Test
    public void theChooserListsTheConfiguredStylesAndOneOpensTheEditor() throws Exception {
        for (int i = 0; i < 100 && AppCore.getPackManager().getPacksOfType(17).size() < 2; i++) {
            EditorSession.idle(100);
        }
        ArtStylesChooserActivity chooser = Robolectric.buildActivity(ArtStylesChooserActivity.class,
                ArtStylesChooserActivity.createIntent(RuntimeEnvironment.getApplication(), 17)).setup().get();
        RecyclerView grid = chooser.findViewById(R.id.recycler_view);
        for (int i = 0; i < 100 && grid.findViewById(9302) == null; i++) {
            EditorSession.idle(50);
        }
        assertEquals(2, grid.getAdapter().getItemCount());
        assertNotNull(grid.findViewById(9301));

        server.stop(0);
        server = EditorSession.startPackServer();
        grid.findViewById(9301).performClick();
        Intent editor = null;
        for (int i = 0; i < 100 && editor == null; i++) {
            EditorSession.idle(100);
            editor = shadowOf(chooser).getNextStartedActivity();
        }
        assertTrue(AppCore.getPackManager().getPack(9301).isInstalled());
        assertEquals(EditorArtTextActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(9301, editor.getIntExtra("STYLE_ID", -1));
        assertTrue(chooser.isFinishing());
    }
}

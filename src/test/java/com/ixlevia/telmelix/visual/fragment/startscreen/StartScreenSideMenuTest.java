package com.ixlevia.telmelix.visual.fragment.startscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.BannerItem;
import com.ixlevia.telmelix.main.GalleryActivity;
import com.ixlevia.telmelix.visual.EditorSession;
import com.ixlevia.telmelix.visual.MainActivity;
import com.ixlevia.telmelix.visual.PackStoreDialog;
import com.ixlevia.telmelix.visual.activities.ProjectsActivity;
import com.ixlevia.telmelix.visual.fragment.PSPackContentDialog;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import app.adapter.ItemAdapter;

/**
 * J-home: back closes the open side menu first; each of its entries opens its screen, page or dialog.
 * J-whats-new: "What's new" lists the packs that the packs config (from the config server, setting
 * remote_config_url) names as new, under the version; a tap on one opens its pack dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreenSideMenuTest {
    private static HttpServer server;

    @BeforeClass
    public static void serveTheConfig() throws Exception {
        byte[] remoteConfig = "{\"packs_config_version\": 99}".getBytes(StandardCharsets.UTF_8);
        byte[] packsConfig = ("{\"packs\": [{\"id\": 9300, \"sku\": \"newstickers\", \"contentType\": 4, \"startId\": 93001, \"endId\": 93004},"
                + " {\"id\": 9301, \"sku\": \"oldstickers\", \"contentType\": 4, \"startId\": 93011, \"endId\": 93014}], \"new_pack_ids\": [9300]}")
                .getBytes(StandardCharsets.UTF_8);
        server = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
        server.createContext("/config/", exchange -> {
            byte[] body = exchange.getRequestURI().getPath().endsWith("packs.php") ? packsConfig : remoteConfig;
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @AfterClass
    public static void stopTheServer() {
        server.stop(0);
    }

    @Test
    public void backClosesTheMenuAndEachEntryOpensItsTarget() throws Exception {
        if (!WorkManager.isInitialized()) {
            WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().build());
        }
        AppCore.getPreferences().putBoolean("SHOW_PRIVACY_POLICY", false);
        AppCore.getPreferences().putBoolean("SHOW_GDPR", false);
        MainActivity start = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditorSession.idle();

        EditorSession.openSideMenu(start);
        start.getOnBackPressedDispatcher().onBackPressed();
        EditorSession.drawFrames(start);
        assertFalse(((DrawerLayout) start.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        assertFalse(start.isFinishing());

        assertEquals(GalleryActivity.class.getName(), open(start, R.string.gallery).getComponent().getClassName());
        assertEquals(ProjectsActivity.class.getName(), open(start, R.string.main_menu_projects_label).getComponent().getClassName());
        assertEquals("http://www.youtube.com/playlist?list=PLl1Gqai11Ew2sN8g8wxjQjT5XR8OjksRu", chosen(start, R.string.video_tutorials).getDataString());
        assertEquals("http://examplestudio.example/faq/", chosen(start, R.string.faq).getDataString());
        assertEquals("mailto:", chosen(start, R.string.support_tool_label).getDataString());
        assertEquals("http://facebook.com/examplestudio", open(start, R.string.main_menu_like_it_label).getDataString());
        Intent share = chosen(start, R.string.share_app);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(start.getString(R.string.share_app_text) + "\nmarket://details?id=" + start.getPackageName(), share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("mailto:", chosen(start, R.string.suggest_a_feature).getDataString());

        EditorSession.tapSideMenu(start, R.string.main_menu_new_features_label);
        PackStoreDialog whatsNew = (PackStoreDialog) start.getSupportFragmentManager().findFragmentByTag(PackStoreDialog.class.getSimpleName());
        RecyclerView list = whatsNew.requireView().findViewById(R.id.recycler_view);
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getItemCount() < 2); i++) {
            EditorSession.idle(100);
        }
        ItemAdapter listed = (ItemAdapter) list.getAdapter();
        assertEquals(2, listed.getItemCount());
        assertEquals(new BannerItem.Version("2.7.13.3738"), listed.getItem(0));
        assertEquals(9300, ((BannerItem.Instrument) listed.getItem(1)).getPackId());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        EditorSession.idle();
        PSPackContentDialog packDialog = (PSPackContentDialog) start.getSupportFragmentManager().findFragmentByTag("PackContentDialog");
        assertEquals(9300, packDialog.getPackListItem().getPack().getPackId());
    }

    private static Intent open(MainActivity start, int label) {
        EditorSession.tapSideMenu(start, label);
        return shadowOf(start).getNextStartedActivity();
    }

    /** The intent that the chooser opened by the entry offers. */
    private static Intent chosen(MainActivity start, int label) {
        Intent chooser = open(start, label);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}

package com.ixlevia.telmelix.visual.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.app.Application;

import app.pager.ItemListAdapter;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.utils.config.worker.ConfigWorkerLauncher;
import com.sun.net.httpserver.HttpServer;

import com.ixlevia.telmelix.utils.StickersStore;
import com.ixlevia.telmelix.visual.EditorSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** J-sticker-browser: a custom sticker picked from the system: the picker opens, the picked image becomes a sticker and the sticker editor opens on its id. */
@RunWith(RobolectricTestRunner.class)
public class StickersSwipeyTabsActivityTest {

    @Test
    public void pickedImageOpensTheStickerEditorOnTheNewSticker() throws Exception {
        EditorSession.open();
        Bitmap image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.GREEN);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_EXTERNAL_STORAGE");

        Intent start = new Intent(RuntimeEnvironment.getApplication(), StickersSwipeyTabsActivity.class)
                .putExtra("CHOOSE_CUSTOM_STICKER_FROM_SYSTEM", true);
        StickersSwipeyTabsActivity activity = Robolectric.buildActivity(StickersSwipeyTabsActivity.class, start).setup().get();
        EditorSession.idle();
        EditorSession.idle();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertNotNull(picker);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        for (int i = 0; i < 40 && !activity.isFinishing(); i++) {
            EditorSession.idle(50);
        }

        assertTrue(activity.isFinishing());
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditorStickersActivity.class.getName(), editor.getComponent().getClassName());
        int id = editor.getIntExtra("id", -1);
        assertTrue(StickersStore.getInstance().getClipart(id) != null);
    }

    /** J-sticker-browser: the packs config from the local server names sticker packs in two categories: each category is a tab, and its page lists its own pack only. */
    @Test
    public void theServedStickerPackIsListedUnderItsCategoryTab() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (!WorkManager.isInitialized()) {
            WorkManager.initialize(app, new Configuration.Builder().build());
        }
        AppCore.getPreferences().putLong("LAST_TIME_CHECK_CONFIG3", 0L);
        byte[] remoteConfig = "{\"packs_config_version\": 99}".getBytes(StandardCharsets.UTF_8);
        byte[] packsConfig = ("{\"categories\": [{\"id\": 77, \"title\": \"Animals\"}, {\"id\": 78, \"title\": \"Food\"}], \"packs\": [{\"id\": 9300, "
                + "\"sku\": \"animals\", \"contentType\": 4, \"startId\": 93001, \"endId\": 93004, \"categoryIdList\": [77]}, {\"id\": 9310, "
                + "\"sku\": \"food\", \"contentType\": 4, \"startId\": 93101, \"endId\": 93104, \"categoryIdList\": [78]}]}")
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
            for (int i = 0; i < 100 && AppCore.getPackManager().getPack(9300) == null; i++) {
                EditorSession.idle(100);
            }
        } finally {
            server.stop(0);
        }

        EditorSession.open();
        StickersSwipeyTabsActivity activity = Robolectric.buildActivity(StickersSwipeyTabsActivity.class).setup().get();
        EditorSession.idle(500);
        TextView animals = null;
        ViewGroup tabs = activity.findViewById(R.id.swipeytabs);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if ("Animals".contentEquals(((TextView) tabs.getChildAt(i)).getText())) {
                animals = (TextView) tabs.getChildAt(i);
            }
        }
        animals.performClick();
        EditorSession.idle(500);
        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals(tabs.indexOfChild(animals), pager.getCurrentItem());
        RecyclerView page = EditorSession.find(activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + pager.getCurrentItem()).requireView(), RecyclerView.class);
        assertEquals(0, ((ItemListAdapter) page.getAdapter()).indexOfId(9300));
        assertEquals(-1, ((ItemListAdapter) page.getAdapter()).indexOfId(9310));
    }
}

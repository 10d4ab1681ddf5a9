package com.ixlevia.telmelix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.lifecycle.LiveData;

import app.pager.ItemListAdapter;

import com.ixlevia.telmelix.data.Tag;
import com.ixlevia.telmelix.push.PushAction;
import com.ixlevia.telmelix.utils.ContentRepository;
import com.ixlevia.telmelix.visual.EditorSession;
import com.ixlevia.telmelix.visual.MainActivity;
import com.ixlevia.telmelix.visual.activities.AllTagsActivity;
import com.ixlevia.telmelix.visual.activities.TagPackagesActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * J-app-init, J-tags: the program's start asks the config server (setting remote_config_url, which
 * answers before the start) for the remote config, the packs config it names and the tags config; All
 * tags lists the tags, and a tag push opens that tag's packs.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTagsTest {
    private static HttpServer server;

    @BeforeClass
    public static void serveTheConfigs() throws Exception {
        server = EditorSession.startConfigServer(
                "packs.php", "{\"packs\": [{\"id\": 9300, \"sku\": \"tagged\", \"contentType\": 11, \"startId\": 93001, \"endId\": 93004}]}",
                "tags.php", "{\"tags\": [{\"id\": \"love\", \"name\": \"Love\", \"packs\": [9300]}]}",
                "", "{\"packs_config_version\": 99}");
    }

    @AfterClass
    public static void stopTheServer() {
        server.stop(0);
    }

    @Test
    public void allTagsListsTheServedTagsAndATagPushOpensItsPacks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(MainActivity.class).setup();
        // What All tags shows: the tags list that ContentRepository publishes, once this start has read the served tags.
        LiveData<List<Tag>> tags = ContentRepository.getInstance().getPacksLiveData();
        for (int i = 0; i < 100 && (tags.getValue() == null || tags.getValue().stream().noneMatch(tag -> tag.getId().equals("love"))
                || AppCore.getPackManager().getPack(9300) == null); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        AllTagsActivity tagsScreen = Robolectric.buildActivity(AllTagsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> found = new ArrayList<>();
        tagsScreen.getWindow().getDecorView().findViewsWithText(found, "Love", View.FIND_VIEWS_WITH_TEXT);
        assertFalse(found.isEmpty());

        Intent tap = new Intent(app, MainActivity.class).putExtra("PUSH_ACTION", new PushAction.OpenTag("push-1", "love"));
        Robolectric.buildActivity(MainActivity.class, tap).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        do {
            started = shadowOf(app).getNextStartedActivity();
        } while (started != null && !TagPackagesActivity.class.getName().equals(started.getComponent().getClassName()));
        assertEquals("love", started.getStringExtra("TAG"));

        TagPackagesActivity packsScreen = Robolectric.buildActivity(TagPackagesActivity.class, started).setup().get();
        ItemListAdapter adapter = ReflectionHelpers.getField(packsScreen, "adapter");
        for (int i = 0; i < 20 && adapter.indexOfId(9300) < 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(adapter.indexOfId(9300) >= 0);
    }
}

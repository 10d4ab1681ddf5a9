package com.ixlevia.telmelix.visual.activities;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import androidx.viewpager2.widget.ViewPager2;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.data.cookies.RotateCookie;
import com.ixlevia.telmelix.data.repository.SlidesRepository;
import com.ixlevia.telmelix.utils.OperationsManager;
import com.ixlevia.telmelix.visual.EditorSession;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import app.serialization.BasicGsonHolder;

/**
 * J-slides: the remote config's editor block names two looks (presets on the presets' CDN, a local stand-in
 * here); the slides screen pages through them on the current photo, and a look swiped to and applied
 * becomes the session's operations.
 */
@RunWith(RobolectricTestRunner.class)
public class SlidesActivityTest {

    private final List<HttpServer> servers = new ArrayList<>();

    @After
    public void stopServers() {
        for (HttpServer server : servers) server.stop(0);
    }

    @Test
    public void aSwipedLookIsAppliedToThePhoto() throws Exception {
        int before = EditorSession.open();
        serve(R.string.remote_config_url, "", "{\"tab1\": {\"id\": 1, \"categories\": [], \"content\": [{\"type\": \"presets\","
                + " \"sku\": \"looks\", \"title\": \"Looks\", \"presets\": [\"turn\", \"mirror\"]}]}}");
        serve(R.string.presets_cdn_url, "turn.hps", look(1));
        serve(R.string.presets_cdn_url, "mirror.hps", look(3));
        AppCore.getPreferences().putBoolean("SAVE_PRESETS_CATEGORIES", true);
        AppCore.getPreferences().putLong("LAST_TIME_CHECK_CONFIG3", 0L);
        AppCore.getPreferences().putLong("LAST_TIME_PRESETS_CATEGORY_UPDATElooks", System.currentTimeMillis());
        AppCore.getTemplates().request(null);
        File looks = new File(RuntimeEnvironment.getApplication().getFilesDir(), "presets/looks");
        for (int i = 0; i < 100 && !looks.exists(); i++) EditorSession.idle(50);

        SlidesActivity activity = Robolectric.buildActivity(SlidesActivity.class).setup().get();
        ViewPager2 pager = activity.findViewById(R.id.pager);
        for (int i = 0; i < 100 && (pager.getAdapter().getItemCount() < 2 || pager.getCurrentItem() != 1); i++) EditorSession.idle(50);
        // A swipe back to the first look.
        pager.beginFakeDrag();
        pager.fakeDragBy(pager.getWidth() * 0.8f);
        pager.endFakeDrag();
        EditorSession.idle(1000);
        assertEquals(0, pager.getCurrentItem());
        Bundle page = activity.getSupportFragmentManager().findFragmentByTag("f0").getArguments();
        String look = ((SlidesRepository.PresetData) page.getParcelable("ARG_PRESET_DATA")).getPresetName();

        EditorSession.tapUntilFinished(activity, R.id.first_button);
        EditorSession.assertSaved(activity, before, 8);
        List<Operation> operations = AppCore.getOperationsManager().getOperations();
        RotateCookie applied = (RotateCookie) operations.get(operations.size() - 1).cookie();
        assertEquals(Collections.singletonList(look.equals("turn") ? 1 : 3), applied.getOperations());
    }

    /** A preset of one rotate-flip operation with the given turn. */
    private static String look(int turn) {
        Vector<Integer> turns = new Vector<>(Collections.singletonList(turn));
        return BasicGsonHolder.getGson().toJson(Collections.singletonList(OperationsManager.Pair.pair(new Operation(8, new RotateCookie(turns, false)), null)));
    }

    private void serve(int setting, String file, String json) throws Exception {
        byte[] answer = json.getBytes(StandardCharsets.UTF_8);
        URL url = new URL(RuntimeEnvironment.getApplication().getString(setting));
        HttpServer server = null;
        for (HttpServer s : servers) {
            if (s.getAddress().getPort() == url.getPort()) server = s;
        }
        // Other builds on this machine may hold the port for a moment.
        for (int i = 0; server == null; i++) {
            try {
                server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
                server.start();
                servers.add(server);
            } catch (BindException e) {
                if (i == 240) throw e;
                Thread.sleep(500);
            }
        }
        String path = url.getPath() + file;
        server.createContext(path, exchange -> {
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(answer);
            }
        });
    }
}

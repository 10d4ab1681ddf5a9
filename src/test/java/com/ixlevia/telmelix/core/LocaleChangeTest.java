package com.ixlevia.telmelix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.utils.ContentRepository;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * J-locale: on a LOCALE_CHANGED broadcast the packs config is read again in the new language and the
 * tags config follows it: the tags are requested again from the config server (setting
 * remote_config_url) in that language, and the answer's tags are published.
 */
@RunWith(RobolectricTestRunner.class)
public class LocaleChangeTest {

    @Test
    public void aLocaleChangeRequestsTheTagsInTheNewLanguage() throws Exception {
        byte[] tags = "{\"tags\": [{\"id\": \"liebe\", \"name\": \"Liebe\", \"packs\": []}]}".getBytes(StandardCharsets.UTF_8);
        URL base = new URL(RuntimeEnvironment.getApplication().getString(R.string.remote_config_url));
        HttpServer server = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
        List<String> asked = new CopyOnWriteArrayList<>();
        server.createContext(base.getPath(), exchange -> {
            // The start's request (in the old language) finds no tags; the German one does.
            String query = exchange.getRequestURI().getQuery();
            boolean tagsAsked = exchange.getRequestURI().getPath().endsWith("/tags.php");
            if (tagsAsked) {
                asked.add(query);
            }
            boolean german = tagsAsked && "locale=de".equals(query);
            exchange.sendResponseHeaders(german ? 200 : 404, german ? tags.length : -1);
            if (german) {
                exchange.getResponseBody().write(tags);
            }
            exchange.close();
        });
        Locale before = Locale.getDefault();
        server.start();
        try {
            Locale.setDefault(Locale.GERMAN);
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
            for (int i = 0; i < 100 && ContentRepository.getInstance().getPackById("liebe") == null; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            Locale.setDefault(before);
            server.stop(0);
        }

        assertTrue(asked.contains("locale=de"));
        assertEquals("de", AppCore.getPreferences().getString("LAST_TAGS_CONFIG_LOCALE"));
        assertEquals("Liebe", ContentRepository.getInstance().getPackById("liebe").getName());
    }
}

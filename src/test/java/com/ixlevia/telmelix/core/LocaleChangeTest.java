package com.ixlevia.telmelix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ixlevia.telmelix.utils.config.TagsConfigLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.prefs2.PreferenceStore;

/**
 * J-locale: the LOCALE_CHANGED receiver that AppCore registers marks the tags config for reload; the
 * reload follows the packs config's language and, with no bundled tags for it, reads the English copy.
 */
@RunWith(RobolectricTestRunner.class)
public class LocaleChangeTest {

    @Test
    public void localeBroadcastReloadsTheTagsConfigInThePacksLanguage() {
        PreferenceStore prefs = AppCore.getPreferences();
        TagsConfigLoader tags = AppCore.getTagsConfig();
        prefs.putString("LAST_PACKS_CONFIG_LOCALE", "en");
        prefs.putString("LAST_TAGS_CONFIG_LOCALE", "en");
        tags.loadConfig(false, null);
        prefs.putLong("LAST_TIME_CHECK_TAGS_CONFIG", System.currentTimeMillis());
        assertFalse(tags.isRemoteEnabled());

        // The system language changes; the packs config is loaded again in it.
        prefs.putString("LAST_PACKS_CONFIG_LOCALE", "de");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tags.isRemoteEnabled());

        tags.loadConfig(false, null);
        assertEquals("de", prefs.getString("LAST_TAGS_CONFIG_LOCALE"));
        assertFalse(tags.getConfig(false).isEmpty());
    }
}

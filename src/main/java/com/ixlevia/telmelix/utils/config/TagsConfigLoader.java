/*
 * Loads the tags configuration and hands every tag with a non-empty id to ContentRepository. The
 * configuration is bundled per locale in assets and refreshed from a remote endpoint. The tags
 * locale is stored in preferences and kept in step with the packs config locale: when the two
 * differ, or a locale broadcast arrives, localeChanged is raised, and the next request copies the
 * packs locale over and reloads locally before the remote request. The file name and the remote
 * URL both embed the current tags locale, so reading either one can sync that preference.
 */
package com.ixlevia.telmelix.utils.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.Tag;
import com.ixlevia.telmelix.utils.ContentRepository;
import com.ixlevia.telmelix.utils.FeatureFlags;
import com.ixlevia.telmelix.utils.UpdateUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.stream.Collectors;

import app.prefs2.PreferenceStore;

public class TagsConfigLoader extends BaseConfigLoader<TagsConfig> {
    /**
     * Raised by the locale receiver or by getTagsLocale, and cleared only in request after the
     * locale is synced.
     */
    private boolean localeChanged;
    /**
     * Path segment of the remote URL, chosen by whether this is the full build.
     */
    private static final String appPackage = FeatureFlags.FULL_VERSION ? "telmelix" : "telmelix_test";

    public TagsConfigLoader() {
        super(new Gson());
        localeChanged = false;
        // The receiver raises the flag; the sync waits for the next request, which follows the packs
        // config read again in the new language.
        AppCore.registerLocaleReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                localeChanged = true;
                AppCore.getPacksConfig().load(ConfigUtils::requestTagsConfig);
            }
        });
    }

    /**
     * Keeps tags whose id is non-empty; hasTextValue applies the same test.
     */
    private static boolean hasTextContent(Tag tag) {
        return !TextUtils.isEmpty(tag.getId());
    }

    private static boolean hasTextValue(Tag tag) {
        return !TextUtils.isEmpty(tag.getId());
    }

    private String getTagsLocale() {
        String locale;
        // When the stored tags locale differs from the packs locale, the packs locale wins and is
        // written back; e.g. tags "en" with packs "de" returns "de" and stores it.
        if (isLocaleChanged()) {
            localeChanged = true;
            locale = syncTagsLocale();
        } else {
            locale = AppCore.getPreferences().getString("LAST_TAGS_CONFIG_LOCALE");
        }
        return locale;
    }

    private String syncTagsLocale() {
        PreferenceStore preference = AppCore.getPreferences();
        String locale = preference.getString("LAST_PACKS_CONFIG_LOCALE");
        preference.putString("LAST_TAGS_CONFIG_LOCALE", locale);
        return locale;
    }

    @Override
    public void onLoadFallback() {
        // Publishes the tags read from a local config, dropping those with an empty id.
        ContentRepository.getInstance().setPacks(
            config.getTags().stream().filter(TagsConfigLoader::hasTextContent).collect(Collectors.toList())
        );
    }

    @Override
    public void onDownloadFinished() {
        // Stamps the download time first, because isRemoteEnabled measures the one-day interval
        // from it.
        AppCore.getPreferences().putLong("LAST_TIME_CHECK_TAGS_CONFIG", System.currentTimeMillis());
        ContentRepository.getInstance().setPacks(
            config.getTags().stream().filter(TagsConfigLoader::hasTextValue).collect(Collectors.toList())
        );
    }

    @Override
    public InputStream openConfigStream(boolean isPackages) throws IOException {
        InputStream resourceIs;
        Context c = AppCore.getAppContext();
        // Bundled assets are used for package loads and until a remote copy exists. After that,
        // the downloaded file with the same name is read from app storage.
        if (isPackages || !isRemoteConfigDownloaded()) {
            PreferenceStore preference = AppCore.getPreferences();
            String loadLocale = preference.getString("LAST_TAGS_CONFIG_LOCALE");
            // The name comes from getConfigFileName, e.g. tags_config_de.json for locale "de".
            resourceIs = openAsset(c, "tags_config/" + getConfigFileName());
            if (resourceIs == null) {
                // no bundled config for this locale, fall back to the English one
                preference.putString("LAST_TAGS_CONFIG_LOCALE", "en");
                resourceIs = c.getAssets().open("tags_config/" + String.format(Locale.US, "tags_config_%s.json", "en"));
                // Puts back the locale read before the fallback, so the stored preference is not
                // left at "en".
                preference.putString("LAST_TAGS_CONFIG_LOCALE", loadLocale);
            }
        }
        else {
            resourceIs = c.openFileInput(getConfigFileName());
        }
        return resourceIs;
    }

    @Override
    public boolean isRemoteEnabled() {
        // A fetch is due when the base loader reports the config outdated, the locale changed, or
        // a day has passed since the last stamped download.
        boolean daysPassedFromLastRequest = UpdateUtils.isDayElapsed(AppCore.getPreferences().getLong("LAST_TIME_CHECK_TAGS_CONFIG"));
        return isOutdated() || localeChanged || daysPassedFromLastRequest;
    }

    @Override
    public TagsConfig createConfig(JsonObject json) {
        return new TagsConfig(getGson(), json);
    }

    public boolean isLocaleChanged() {
        PreferenceStore preference = AppCore.getPreferences();
        return !preference.getString("LAST_TAGS_CONFIG_LOCALE").equals(preference.getString("LAST_PACKS_CONFIG_LOCALE"));
    }

    @Override
    public String getConfigUrl() {
        // The locale query parameter comes from getTagsLocale, so building the URL can update the
        // stored tags locale.
        String url = Uri.parse(AppCore.getAppContext().getString(com.ixlevia.telmelix.R.string.remote_config_url))
                        .buildUpon()
                        .appendPath(appPackage)
                        .appendPath("tags.php")
                        .appendQueryParameter("locale", getTagsLocale())
                        .toString();
        return url;
    }

    @Override
    public void request(ConfigCallbacks.Callback callback) {
        // When no fetch is due, the callback still completes at once so callers are not left
        // waiting.
        if (isRemoteEnabled()) {
            // The flag is cleared and the locale synced before loadConfig, so the local reload and
            // the remote request that follows use the new locale's file name.
            if (localeChanged) {
                localeChanged = false;
                syncTagsLocale();
                loadConfig(false, null);
            }
            super.request(callback);
        } else if (callback != null) {
            callback.onComplete();
        }
    }

    @Override
    public void clearDownloadedConfig() {
        super.clearDownloadedConfig();
        // Zeroes the last-check time together with removing the downloaded file.
        AppCore.getPreferences().putInt("LAST_TIME_CHECK_TAGS_CONFIG", 0);
    }

    @Override
    public String getConfigFileName() {
        return String.format(Locale.US, "tags_config_%s.json", getTagsLocale());
    }

    @Override
    public okhttp3.RequestBody createMediaInfo() {
        return null;
    }

}

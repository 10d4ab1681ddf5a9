/*
 * Supplies the app's built-in preference defaults as name-value string pairs, along with an empty
 * override list. Every value is a string: flags are "1" or "0", colors are ARGB ints written in
 * signed decimal, and IDs, counters and times mostly start at UNDEFINED or "-1". A few defaults
 * come from other classes, and getAll builds a new list on every call.
 */
package app.prefs2;

import android.util.Pair;

import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.utils.DrawFigureBgHelper;
import com.ixlevia.telmelix.utils.FileIOTools;
import com.ixlevia.telmelix.utils.FontManager;

import java.util.ArrayList;
import java.util.List;

public class BasePreferences implements PreferenceProvider {

    /**
     * Key name of the UID entry.
     */
    private static final String UID = "UID";
    /**
     * Shared default "0" for IDs, counters, timestamps and config checks that start out unset.
     */
    private static final String UNDEFINED = "0";

    @Override
    public List<Pair<String, String>> getOverrides() {
        // Returns a new empty list on each call, so this provider overrides nothing.
        return new ArrayList<>();
    }

    @Override
    public List<Pair<String, String>> getAll() {
        // Entries appear in the order they are added. Values taken from other classes are read at
        // this moment, so two calls can return different lists.
        List<Pair<String, String>> values = new ArrayList<>();

        // The save path is fetched from FileIOTools each time getAll runs, not once when the class
        // is loaded.
        values.add(Pair.create("SAVE_FILE_PATH", FileIOTools.getDefaultSavePath()));
        values.add(Pair.create("SAVE_FILE_SD_CARD_PATH", ""));
        values.add(Pair.create("USE_CACHE3", "1"));

        values.add(Pair.create(UID, ""));
        values.add(Pair.create("ALTERNATIVE_CDN_URLS3", "4"));
        values.add(Pair.create("USE_FLURRY", "1"));

        // An int color whose alpha byte is FF, such as 0xFFFF5354, has its top bit set and is
        // therefore negative. String.valueOf yields a signed decimal string, which must be read
        // back with Integer.parseInt, not parsed as hex.
        values.add(Pair.create("TEXT_EDITOR_BORDER_COLOR", String.valueOf(0xFFFF5354)));
        values.add(Pair.create("SHOW_COLOR_PICKER_MESSAGE", "1"));
        values.add(Pair.create("SHAPES_COLOR", String.valueOf(0xFFFDECDF )));

        values.add(Pair.create("ALLOCATE_MEMORY_K","2"));
        values.add(Pair.create("ADMOB_BANNER_LOCATION_RANDOM_REMOTE","0"));
        values.add(Pair.create("ADMOB_BANNER_LOCATION_RANDOM","0"));
        values.add(Pair.create("CONFIG_DRAW_WATERMARK","0"));
        values.add(Pair.create("LOCAL_DRAW_WATERMARK","1"));
        values.add(Pair.create("SHOW_PRO_DEAL2","0"));
        values.add(Pair.create("USE_APPODEAL","1"));
        values.add(Pair.create("SUB_SUPPORTED","0"));
        values.add(Pair.create("RESET_HIGHLIGHTS5","1"));
        values.add(Pair.create("ALLOW_SAVE_DUE_TO_AD_WAS_SHOWN","0"));
        values.add(Pair.create("APP_FIRST_START_TIME","0"));

        values.add(Pair.create("STICKER_COLOR", String.valueOf(0xFFFDECDF)));
        values.add(Pair.create("STICKER_BORDER_COLOR", String.valueOf(0xFFFF5354)));
        values.add(Pair.create("STICKER_GLOW_COLOR", String.valueOf(0xFFFF5354)));
        values.add(Pair.create("STICKER_BORDER_SIZE","0"));
        values.add(Pair.create("LAST_STICKER_ID", UNDEFINED));
        values.add(Pair.create("LAST_STICKER_ID_GRID_POSITION", UNDEFINED));
        values.add(Pair.create("STICKER_LANG2", ""));
        // "-1" here and in the other "-1" defaults differs from UNDEFINED, so code reading these
        // keys can tell the two starting values apart.
        values.add(Pair.create("DEFAULT_STICKERS_ARE_COLORED","-1"));
        values.add(Pair.create("CLIPART_LAST_TAB_ID","1"));
        values.add(Pair.create("SHOW_STICKERS_ADVICE_ALERT","1"));
        values.add(Pair.create("SHOW_STICKERS_ADVICE_ALERT_TIME", UNDEFINED));

        values.add(Pair.create("LAST_DECOR_ID", UNDEFINED));
        values.add(Pair.create("LAST_DECOR_ID_GRID_POSITION", UNDEFINED));

        values.add(Pair.create("TEXT_EDITOR_FILL_COLOR", String.valueOf(0xFFFFFFFF)));
        values.add(Pair.create("TEXT_EDITOR_FILL_TEXTURE","-1"));
        values.add(Pair.create("TEXT_EDITOR_FILL_GRADIENT","-1"));
        values.add(Pair.create("TEXT_EDITOR_FONT", UNDEFINED));
        values.add(Pair.create("TEXT_EDITOR_FONT_ALIGN","2"));
        // An alpha of 0x80 still sets the top bit, so this color value is negative as well.
        values.add(Pair.create("TEXT_EDITOR_SUBSTRATE_FILL_COLOR", String.valueOf(0x80FDECDF)));
        values.add(Pair.create("TEXT_EDITOR_SUBSTRATE_SHAPE_TYPE", UNDEFINED));
        values.add(Pair.create("TEXT_EDITOR_SUBSTRATE_TEXTURE_ID", UNDEFINED));
        // The stored default is whatever String.valueOf returns for
        // DrawFigureBgHelper.DrawType.COLOR, so it depends on that value's string form.
        values.add(Pair.create("TEXT_EDITOR_SUBSTRATE_DRAW_TYPE2", String.valueOf(DrawFigureBgHelper.DrawType.COLOR)));
        values.add(Pair.create("TEXT_EDITOR_BUBBLE_BORDER_COLOR", String.valueOf(0xFFFF5354)));
        values.add(Pair.create("TEXT_EDITOR_BUBBLE_COLOR", String.valueOf(0xFFB0BEC5)));
        values.add(Pair.create("TEXT_EDITOR_BUBBLE_GLOW_COLOR", String.valueOf(0xFFFF5354)));
        // Taken from FontManager.defaultPageSize as it stands when getAll runs.
        values.add(Pair.create("TEXT_EDITOR_FONT_ID", String.valueOf(FontManager.defaultPageSize)));

        // Help and warning flags all start at "1".
        values.add(Pair.create("SHOW_VERTICAL_TEXT_HELP","1"));
        values.add(Pair.create("SHOW_MULTI_COLOR_HELP","1"));
        values.add(Pair.create("SHOW_MIRROR_HELP","1"));
        values.add(Pair.create("SHOW_TEXT_STYLES_HELP","1"));
        values.add(Pair.create("SHOW_ART_TEXT_HELP","1"));
        values.add(Pair.create("SHOW_VIDEO_EFFECTS_HELP","1"));
        values.add(Pair.create("SHOW_ANIMATION_SCREEN_HELP","1"));
        values.add(Pair.create("SHOW_VIDEO_EFFECT_REPLACE_WARNING","1"));

        values.add(Pair.create("COLLAGE_BELNEBEX_TEXTURE_ID2","-1"));
        values.add(Pair.create("HAS_CUSTOM_TEXTURES","0"));

        values.add(Pair.create("IS_LAST_CATEGORY_FAVORITE","0"));
        values.add(Pair.create("LOG_OPEN_SAVE","0"));
        values.add(Pair.create("CUSTOM_TEXT_MASK_NUM","0"));
        values.add(Pair.create("CLEAR_TEXTURE_CACHE","1"));
        values.add(Pair.create("CLEAR_CUSTOM_TEXT_MASKS","1"));
        values.add(Pair.create("NATIVE_ADS_STATS","0"));
        values.add(Pair.create("CURRENT_THEME_INDEX","-1"));

        // Each key carries a number in its name, and every one defaults to "1".
        values.add(Pair.create("STRETCHING_FONT40","1"));
        values.add(Pair.create("STRETCHING_FONT44","1"));
        values.add(Pair.create("STRETCHING_FONT62","1"));
        values.add(Pair.create("STRETCHING_FONT69","1"));
        values.add(Pair.create("STRETCHING_FONT72","1"));
        values.add(Pair.create("STRETCHING_FONT186","1"));
        values.add(Pair.create("STRETCHING_FONT187","1"));
        values.add(Pair.create("STRETCHING_FONT249","1"));
        values.add(Pair.create("STRETCHING_FONT251","1"));
        values.add(Pair.create("STRETCHING_FONT341","1"));
        values.add(Pair.create("STRETCHING_FONT342","1"));
        values.add(Pair.create("STRETCHING_FONT347","1"));
        values.add(Pair.create("STRETCHING_FONT426","1"));
        values.add(Pair.create("STRETCHING_FONT427","1"));
        values.add(Pair.create("STRETCHING_FONT428","1"));
        values.add(Pair.create("STRETCHING_FONT431","1"));
        values.add(Pair.create("STRETCHING_FONT432","1"));
        values.add(Pair.create("COUNTRY_CODE", ""));

        values.add(Pair.create("STATISTIC_PREFIX",""));
        values.add(Pair.create("CONVERT_PACKAGES","1"));

        // Last-check times and config versions start at UNDEFINED, and the matching locale keys
        // start as empty strings.
        values.add(Pair.create("LAST_TIME_CHECK_PACKS_CONFIG",UNDEFINED));
        values.add(Pair.create("LAST_PACKS_CONFIG_LOCALE",""));
        values.add(Pair.create("NEW_PACKS_RECEIVED",UNDEFINED));
        values.add(Pair.create("LAST_TIME_CHECK_MUSIC_CONFIG",UNDEFINED));
        values.add(Pair.create("MUSIC_CONFIG_VERSION",UNDEFINED));
        values.add(Pair.create("LAST_MUSIC_CONFIG_LOCALE",""));
        values.add(Pair.create("LAST_TIME_CHECK_TAGS_CONFIG",UNDEFINED));
        values.add(Pair.create("LAST_TAGS_CONFIG_LOCALE",""));
        values.add(Pair.create("TEST_ID",UNDEFINED));

        // Computed from AppCore.isDebugEnabled() on each call: "1" when it returns true, otherwise
        // UNDEFINED.
        values.add(Pair.create("DEVELOPERS_MODE", AppCore.isDebugEnabled() ? "1" : UNDEFINED));

        values.add(Pair.create("EXPORTED_PRESETS_FOLDER_URI",""));
        values.add(Pair.create("TEXT_AUTO_HYPHENATION","1"));

        return values;
    }
}

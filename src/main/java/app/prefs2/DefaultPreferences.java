/*
 * Builds the defaults for a large set of preference keys as key/value string pairs, appended after
 * the pairs the base class returns, and adds one key to the base override list. Every value is
 * text: flags, ids, sizes and colors are written as decimal strings. A few defaults are computed
 * each time getAll runs, from the clock or from UiConstants. PreferenceStore.loadFrom reads lists
 * of this shape: it puts getAll pairs into its default cache and eagerly caches the getOverrides
 * keys from stored values or these defaults.
 */
package app.prefs2;

import com.appnexus.opensdk.tasksmanager.literals.TaskStrings;
import android.util.Pair;

import com.google.android.material.chip.OD.TleliUhig;
import com.ixlevia.telmelix.utils.UiConstants;

import java.util.List;

/**
 * Extends the base list rather than replacing it, so keys defined in BasePreferences stay present
 * and the entries here come after them.
 */
public class DefaultPreferences extends BasePreferences {
    @Override
    public List<Pair<String, String>> getAll() {
        // The list returned by super.getAll() must be mutable, because every line below calls add
        // on it; an unmodifiable list would make the first add throw. The same key may appear
        // twice, once from the base and once here. When such a list is loaded by
        // PreferenceStore.loadFrom, each pair is put into a map in order, so the later pair, the
        // one added here, is the default that wins.
        List<Pair<String, String>> result = super.getAll();

        // Flags use "1" for on. PreferenceStore's boolean getters treat only "1" as true, so "0",
        // "-1" and "" all read as false there.
        result.add(Pair.create("USERS_GDPR_CONSENT", "-1"));
        result.add(Pair.create("EDITOR_OUTPUT_FORMAT", "0"));
        // A "-1" default reads as false through the boolean getters but as -1 through getInt, so
        // only integer reads can tell it apart from a stored "0".
        result.add(Pair.create("OVERWRITE_READY_PHOTO", "-1"));
        result.add(Pair.create("OUTPUT_QUALITY", "2"));
        result.add(Pair.create("SHOW_ALERT_BEFORE_PROCESS_ORIGINAL", "1"));
        result.add(Pair.create("LAST_CROP_BUTTON_ID", "1"));
        result.add(Pair.create("DB_INITIALIZED2", "0"));
        result.add(Pair.create("ENABLE_UPDATE_NOTIFICATIONS", "1"));
        result.add(Pair.create("DISPLAY_UPDATE_ALERT", "0"));
        // The clock is read when getAll builds the list, not when the key is looked up, so two
        // calls produce different defaults. For example, a list built at 1000 ms yields "1000" for
        // this key, no matter when the key is first read.
        result.add(Pair.create("LAST_TIME_CHECK_UPDATES", "" + System.currentTimeMillis()));
        // Empty-string defaults do not parse as a number, so PreferenceStore.getInt on such a key
        // falls back to 0 through its NumberFormatException handler, while getString returns ""
        // unchanged.
        result.add(Pair.create("IMEI", ""));
        result.add(Pair.create("SHOW_MAKE_REVIEW_ALERT", "1"));
        result.add(Pair.create("LAST_TIME_LICENSE_CHECK", "0"));
        result.add(Pair.create("AUTOCREATION_ACTION_SET", "1"));
        result.add(Pair.create("SHOW_AREA_AUTO_LEVELS_HELP", "1"));
        result.add(Pair.create("SHOW_RED_EYES_ALERT", "1"));
        // Colors are stored as the signed decimal text of an int: String.valueOf(-135969) gives
        // "-135969", and PreferenceStore.getInt parses it back to the same int.
        result.add(Pair.create("COLLAGE_BACKGROUND_COLOR", String.valueOf(-135969)));
        result.add(Pair.create("COLLAGE_TEXTURE_ID", "0"));
        // String concatenation captures UiConstants.smallPadding as text at the moment getAll
        // runs, so a list already built does not follow later changes to that field.
        result.add(Pair.create("COLOR_SPLASH_BRUSH_SIZE", "" + UiConstants.smallPadding));
        result.add(Pair.create("COLOR_SPLASH_SMART_BRUSH_SENSITIVITY", "30"));
        result.add(Pair.create("COLLAGE_FRAMES_COLOR", String.valueOf(-135969)));
        result.add(Pair.create("FIRST_TIME_SHOW_REVIEW_ALERT", "0"));
        result.add(Pair.create("CAMERA_TEMP_FILE_PATH", ""));
        result.add(Pair.create("LAST_TIME_CHECK_CONFIG3", "0"));
        result.add(Pair.create("LAST_TIME_CHECK_PRO", "0"));
        result.add(Pair.create("SHOW_ORIGINAL_SAVING_CONFIRM_ALERT", "1"));
        result.add(Pair.create("TEXT_EDITOR_FONT", "0"));
        result.add(Pair.create("APP_VERSION", ""));
        result.add(Pair.create("SHOW_CAMERA_PROMO_BANNER", "0"));
        result.add(Pair.create("SHAPES_TEXTURE_ID", "-1"));
        result.add(Pair.create("SHAPES_TEMPLATE_ID", "0"));
        result.add(Pair.create("ALLOW_ONE_TIME_SAVING", "-1"));
        result.add(Pair.create("SIMPLE_FRAME_COLOR", String.valueOf(-7510426)));
        result.add(Pair.create("SVG_FRAME_COLOR", String.valueOf(-1)));
        result.add(Pair.create("BRUSH_COLOR_1", String.valueOf(-71992)));
        result.add(Pair.create("BRUSH_COLOR_2", String.valueOf(-135969)));
        result.add(Pair.create("BLEND_WAS_CHECKED", "0"));
        result.add(Pair.create("SHOW_BLEND_DIALOG", "1"));
        result.add(Pair.create("PAINT_WAS_CHECKED", "0"));
        result.add(Pair.create("SHOW_FRAMES_PROMO_ALERT", "1"));
        result.add(Pair.create("TIME_SESSION_START3", "0"));
        result.add(Pair.create("COLLAGE_BELNEBEX_BACKGROUND_COLOR", String.valueOf(-135969)));
        result.add(Pair.create("COLLAGE_BELNEBEX_BORDER_TEXTURE_ID", "0"));
        result.add(Pair.create("COLLAGE_BG_BORDER_ID", "0"));
        result.add(Pair.create("COLLAGE_BG_BORDER_TYPE", "0"));
        result.add(Pair.create("COLLAGE_ALL_BORDER_ID", "0"));
        result.add(Pair.create("COLLAGE_ALL_BORDER_TYPE", "0"));
        result.add(Pair.create("COLLAGE_LAYOUT_TEMPLATE_ID", "0"));
        result.add(Pair.create("SHOW_ROUND_MENU_ON_FIRST_START", "1"));
        result.add(Pair.create("COLLAGE_TEXT_EDITOR_FILL_COLOR", String.valueOf(-4041728)));
        result.add(Pair.create("NEED_CLEAR_BRUSH_CACHE", "1"));
        result.add(Pair.create("PHOTO_BROWSER_TYPE", "1"));
        result.add(Pair.create("SHOW_START_SCREEN_HELP", "1"));
        result.add(Pair.create("SHOW_START_SCREEN_PRESET_HELP", "1"));
        result.add(Pair.create("SHOW_CLONE_HELP", "1"));
        result.add(Pair.create("SHOW_CUT_HELP", "1"));
        result.add(Pair.create("SHOW_COLOR_SPLASH_HELP", "1"));
        result.add(Pair.create("SHOW_COLLAGE_BG_PROMO", "1"));
        result.add(Pair.create("NEED_CLEAR_BLEND_CACHE1", "1"));
        result.add(Pair.create("SHOW_BLEND_HELP", "1"));
        result.add(Pair.create("SHOW_ARABIC_FONT_DOWNLOAD_DLG", "1"));
        result.add(Pair.create("SHOW_CYRILLIC_FONT_DOWNLOAD_DLG", "1"));
        result.add(Pair.create("RESET_PHOTO_BROWSER_TYPE", "1"));
        result.add(Pair.create("LAST_TIME_APP_START", "0"));
        result.add(Pair.create("COLLAGE_EXTERNAL_BORDER_WIDTH", "0"));
        result.add(Pair.create("COLLAGE_INTERNAL_BORDER_WIDTH", "0"));
        result.add(Pair.create("COLLAGE_BG_BORDER_WIDTH", "0"));
        result.add(Pair.create("COLLAGE_BG_BORDER_ENABLED", "1"));
        // String.valueOf(-4) yields the same text as the literal "-4", and the negative value
        // parses back unchanged with getInt.
        result.add(Pair.create("COLLAGE_RATIO_BUTTON_ID2", String.valueOf(-4)));
        result.add(Pair.create("WAS_MIRROR_USED", "0"));
        result.add(Pair.create("WAS_LIGHTNING_USED", "0"));
        result.add(Pair.create("BELNEBEX_TEXT_FILL_COLOR", String.valueOf(-71992)));
        result.add(Pair.create("RESET_TEXTURES_ID2", "1"));
        result.add(Pair.create("SHOW_MAIN_MENU_HELP", "1"));
        result.add(Pair.create("CLEAR_SHAPES_CACHE4", "1"));
        result.add(Pair.create("TEMPLATE_EDITOR_BACKGROUND_COLOR", String.valueOf(-135969)));
        result.add(Pair.create("TEMPLATE_EDITOR_CORNER_SIZE_2", "0"));
        result.add(Pair.create("LAST_OBDEVO_TEMPLATE_ID", "-1"));
        // Derived from UiConstants.panelHeight when getAll runs, so this default follows that
        // field's value at list-building time rather than being a fixed number.
        result.add(Pair.create("TEMPLATE_EDITOR_BORDURE_WIDTH", String.valueOf(UiConstants.panelHeight / 2)));
        result.add(Pair.create("TEMPLATE_EDITOR_BORDURE_WIDTH_NEW", "0"));
        result.add(Pair.create("TEMPLATE_EDITOR_TEXTURE", "-1"));
        // Uses a quarter of panelHeight, against half for the outer width above, and is computed
        // the same way at list-building time.
        result.add(Pair.create("TEMPLATE_EDITOR_INTERNAL_BORDURE_WIDTH", String.valueOf(UiConstants.panelHeight / 4)));
        result.add(Pair.create("SHOW_MASK_HELP", "1"));
        result.add(Pair.create("PREV_APP_VERSION", ""));
        result.add(Pair.create("CAMERA_TYPE", "1"));
        result.add(Pair.create("OPEN_MARKET_WITH_CAMERA_PLUS", "1"));
        result.add(Pair.create("APP_VERSION_NEW_CONTENT_CHECK", ""));
        result.add(Pair.create("SEND_EVENT_HAS_FILES_START_SCREEN", "1"));
        result.add(Pair.create("SHOW_FILTERS_WITHOUT_CATEGORIES", "0"));
        result.add(Pair.create("SHOW_OUR_BANNERS", "1"));
        result.add(Pair.create("LAST_TIME_APP_UPDATE", "0"));
        result.add(Pair.create("WAS_REPLACE_BACKGROUND_USED", "0"));
        result.add(Pair.create("DISPLAY_MAGNIFIER", "0"));
        result.add(Pair.create("SAVE_DLG_RESOLUTION_POSITION2", "1"));
        result.add(Pair.create("CLEAR_CLIPARTS_4", "1"));
        result.add(Pair.create("CLEAR_GRADIENT_CACHE", "1"));
        result.add(Pair.create("CLEAR_FRAMES_CACHE_2", "1"));
        result.add(Pair.create("SHOW_EFFECTS_ADVICE_ALERT", "1"));
        result.add(Pair.create("SHOW_EFFECTS_ADVICE_ALERT_TIME", "0"));
        result.add(Pair.create("SHOW_FRAMES_ADVICE_ALERT", "1"));
        result.add(Pair.create("SHOW_FRAMES_ADVICE_ALERT_TIME", "0"));
        result.add(Pair.create("SHOW_MAIN_MENU_WITH_CATEGORIES", "1"));
        result.add(Pair.create("SHOW_EXIF_HELP", "1"));
        result.add(Pair.create("FRAME_OUTER_COLOR", String.valueOf(-1)));
        result.add(Pair.create("FRAME_INNER_COLOR", String.valueOf(-10921639)));
        result.add(Pair.create("FRAME_OUTER_TEXTURE_ID", "-1"));
        result.add(Pair.create("FRAME_INNER_TEXTURE_ID", "-1"));
        result.add(Pair.create("FRAME_OUTER_SIZE_PROGRESS", "-1"));
        result.add(Pair.create("FRAME_INNER_SIZE_PROGRESS", "-1"));
        result.add(Pair.create("FRAME_CORNER_RADIUS", "-1"));
        result.add(Pair.create("FRAME_OPACITY", "-1"));
        result.add(Pair.create("UPDATE_FRAMES_EDITOR_ICON2", "1"));
        result.add(Pair.create("IS_PUSH_ENABLED", "1"));
        result.add(Pair.create("ALLOW_MIGRATE_TO_DEVICE_MEMORY", "-1"));
        result.add(Pair.create("ALLOW_REWARD_VIDEO", "-1"));
        result.add(Pair.create("ALLOW_BUY_PRO_BUTTON", "-1"));
        // Held as the plain text "45", so an integer read returns 45. A non-numeric stored value
        // would make PreferenceStore's integer getters return their default instead.
        result.add(Pair.create("FULL_SCREEN_BANNER_IS_VIDEO_PERCENT", "45"));
        result.add(Pair.create("SHOW_PIP_EFFECTS_ADVICE_ALERT", "1"));
        result.add(Pair.create("SHOW_PIP_EFFECTS_ADVICE_ALERT_TIME", "0"));
        result.add(Pair.create("SHOW_MIRROR_HELP", "1"));
        result.add(Pair.create("CLEAR_EFFECTS_PREVIEWS_CACHE", "1"));
        result.add(Pair.create("SELECT_EXISTING_ALBUM_IF_DEFAULT_IS_NOT_FOUND", "1"));
        result.add(Pair.create("LAST_TIME_SHOW_VIDEO_ADS", "0"));
        result.add(Pair.create("PUSH_WITH_VERSION_CAME", "0"));
        result.add(Pair.create("PUSH_APP_VERSION", "0"));
        result.add(Pair.create("PUSH_VERSION", ""));
        result.add(Pair.create("PUSH_FOR_VERSION_OPENED", "0"));
        result.add(Pair.create("OWN_AD_BANNER_URL", ""));
        result.add(Pair.create("OWN_AD_BANNER_PACKAGE", ""));
        result.add(Pair.create("RESTORE_OPERATIONS", "0"));
        result.add(Pair.create("SHOW_STRETCH_HELP", "1"));
        result.add(Pair.create("DB_WAS_INSTALLED3", "1"));
        result.add(Pair.create("MAKE_ADS_STATISTIC", "0"));
        result.add(Pair.create("SHOW_MANUAL_CORRECTION_HELP", "1"));
        result.add(Pair.create("SHOW_MOST_POPULAR_FILTERS_HELP", "1"));
        result.add(Pair.create("SHOW_BIG_DECOR_HELP", "1"));
        result.add(Pair.create("REMEMBER_MY_CHOICE2", "0"));
        result.add(Pair.create("SHOW_VIGNETTE_HELP", "1"));
        result.add(Pair.create("UPDATE_SIMPLE_2_ICON", "1"));
        result.add(Pair.create("UPDATE_SVG_FRAMES_ICON", "1"));
        result.add(Pair.create("CLEAR_TEXT_PATH_PREVIEW2", "1"));
        result.add(Pair.create("DONT_SHOW_UPDATE_DIALOG", "0"));
        result.add(Pair.create("SHOW_OPERATION_TITLE", "0"));
        // 3600000 fits in an int as well as a long, so both getIntWithDefault and
        // getLongWithDefault parse it without falling back.
        result.add(Pair.create("UPDATE_CONFIG_INTERVAL", "3600000"));
        result.add(Pair.create("UPDATE_ALL_ICONS2", "1"));
        result.add(Pair.create("SHOW_PRIVACY_POLICY", "1"));
        // This key comes from a constant instead of a literal, so a text search for the key name
        // will not find this default. If the constant's value matches another key in the list, the
        // later pair overrides the earlier one when the list is loaded into a map.
        result.add(Pair.create(TleliUhig.nQq, "1"));
        result.add(Pair.create("BILLING_SUB_SUPPORTED", "0"));
        result.add(Pair.create("CUSTOM_ANALYTICS_v2", "1"));
        result.add(Pair.create("USE_OLD_START_SCREEN", "1"));

        // Brush ids are numeric text; getInt returns 109 and 2 for these two defaults.
        result.add(Pair.create("BITMAP_BRUSH_ID", "109"));
        result.add(Pair.create("BRUSH_ID", "2"));
        result.add(Pair.create("CUSTOM_VIGNETTES_NUM", "0"));
        result.add(Pair.create("CLEAR_VIGNETTE_PREVIEWS", "1"));
        result.add(Pair.create("SHOW_SMART_EFFECTS_HELP", "1"));
        result.add(Pair.create("SHOW_STICKER_CONSTRUCTOR_HELP", "1"));
        result.add(Pair.create("PREV_SELECTED_PATH", ""));
        result.add(Pair.create("PREV_SELECTED_URI", ""));
        result.add(Pair.create("PREV_SESSION_FILE_PATH", ""));
        result.add(Pair.create("PREV_SESSION_COPY_FILE_PATH", ""));
        result.add(Pair.create("FIGURES_FILL_COLOR", String.valueOf(-71992)));
        result.add(Pair.create("FIGURES_GLOW_COLOR", String.valueOf(-44204)));
        result.add(Pair.create("FIGURES_BORDER_COLOR", String.valueOf(-71992)));
        // String.valueOf(2) produces "2", identical to writing the literal.
        result.add(Pair.create("DELETE_UNUSED_PACKAGES", String.valueOf(2)));
        result.add(Pair.create("DELETE_UNUSED_PACKAGES_CHECKED", "0"));
        result.add(Pair.create("SAVE_ON_SDCARD2", "-1"));
        result.add(Pair.create("FIGURES_FILL_ALPHA", "0"));
        result.add(Pair.create("SHOW_3D_HELP", "1"));
        result.add(Pair.create("USE_GOOLE_IAP", "1"));
        result.add(Pair.create("LAST_RATIO_BUTTON_ID", "0"));
        // Width and height defaults are equal, "1000" each, and are read back as ints.
        result.add(Pair.create("EMPTY_LAYER_WIDTH", "1000"));
        result.add(Pair.create("EMPTY_LAYER_HEIGHT", "1000"));
        result.add(Pair.create("ALLOW_SUBSCRIPTION_TRIAL", "0"));
        result.add(Pair.create("FIRST_SAVING_MADE", "0"));
        result.add(Pair.create("SHOW_PRESET_CROP_HELP", "1"));
        result.add(Pair.create("SHOW_PRESET_POLAROID_FRAMES_HELP", "1"));
        result.add(Pair.create("FIRST_START_LOGGED", "0"));
        result.add(Pair.create("USE_NEW_START_SCREEN", "-1"));
        result.add(Pair.create("FIRST_START_TIME", "-1"));
        result.add(Pair.create("DAY_1_RETURN_LOGGED", "0"));
        result.add(Pair.create("DAY_3_RETURN_LOGGED", "0"));
        result.add(Pair.create("DISPLAY_GRID", "0"));
        // String.valueOf(2000) is "2000", so all four of these size defaults parse to the int
        // 2000.
        result.add(Pair.create("COLLAGE_CUSTOM_IMAGE_WIDTH", String.valueOf(2000)));
        result.add(Pair.create("COLLAGE_CUSTOM_IMAGE_HEIGHT", String.valueOf(2000)));
        result.add(Pair.create("PF_CUSTOM_IMAGE_WIDTH", String.valueOf(2000)));
        result.add(Pair.create("PF_CUSTOM_IMAGE_HEIGHT", String.valueOf(2000)));
        result.add(Pair.create("SHOW_DOUBLE_PIP_HELP", "1"));
        // Another constant-supplied key, this one from TaskStrings. It sits next to
        // SHOW_DOUBLE_PIP_HELP and shares the default "1", which reads as true through the boolean
        // getters.
        result.add(Pair.create(TaskStrings.doublePipHelpAction, "1"));
        result.add(Pair.create("RESET_DEFAULT_SAVE_PATH", "1"));
        result.add(Pair.create("SUBSCRIPTION_DIALOG_LAST_TIME_SHOWN", "0"));
        result.add(Pair.create("PROJECTS_ROOT_DIR_URI", ""));
        result.add(Pair.create("LAST_TIME_CHECK_ART_TEXT", "0"));
        result.add(Pair.create("LAST_TIME_CHECK_ART_COLLAGE", "0"));
        result.add(Pair.create("LAST_TIME_CHECK_TOPS", "0"));
        result.add(Pair.create("PACKS_CONFIG_VERSION", "1"));
        result.add(Pair.create("SHOW_START_SCREEN_PROJECTS_HELP", "1"));
        result.add(Pair.create("SHOW_PRESET_EDIT_HISTORY_HELP", "1"));
        result.add(Pair.create("SAVE_VIDEO_PATH", ""));
        result.add(Pair.create("SAVE_VIDEO_SD_CARD_PATH", ""));
        // Like LAST_TIME_CHECK_UPDATES, this default is the clock value at list-building time, so
        // the two keys get the same or nearly the same number when built in one call.
        result.add(Pair.create("START_APP_TIME", String.valueOf(System.currentTimeMillis())));
        result.add(Pair.create("SHOW_TAP_TO_REVIEW_CHANGES_HELP", "1"));
        result.add(Pair.create("SHOW_OBJECT_REMOVAL_HELP", "1"));
        result.add(Pair.create("SHOW_FRAMES_DRAW_INSIDE_HELP", "1"));
        result.add(Pair.create("SHOW_FRAMES_SWITCH_LAYERS_HELP", "1"));
        result.add(Pair.create("SHOW_CENTERING_LINES", "1"));

        // The caller receives the base pairs followed by all pairs added above, in that order.
        return result;
    }

    @Override
    public List<Pair<String, String>> getOverrides() {
        // As in getAll, the base override list must be mutable for the add below to succeed.
        List<Pair<String, String>> result = super.getOverrides();
        // Override keys are the ones PreferenceStore.loadFrom caches eagerly, using the stored
        // value if present and otherwise this "1".
        result.add(Pair.create("SHOW_GDPR", "1"));
        return result;
    }
}

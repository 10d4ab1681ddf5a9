/*
 * Builds a fixed catalogue of main-menu tool entries once and hands out filtered, sorted lists of
 * it. The constructor fills the shared map through addItem, and no query changes that map: each
 * copies entries into a new list, so callers receive the shared MainMenuItem objects themselves.
 * Category queries also drop tools whose remote-config switch is off and sort by position inside
 * the category. The whole-menu queries sort by global order instead. getCategoryItems also puts a
 * header entry in front of the category's tools.
 */
package com.ixlevia.telmelix.utils;

import com.google.common.primitives.Ints;
import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.MainMenuItem;
import com.ixlevia.telmelix.utils.config.AppRemoteConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MenuItemsRepository {
    /**
     * Created during class initialization, so the map is already filled before getInstance can
     * return, and the JVM builds exactly one instance.
     */
    private static final MenuItemsRepository instance = new MenuItemsRepository();

    /**
     * Keyed by the resId passed to addItem. Insertion order is kept, so the stable sorts in
     * getAllItems and getEnabledItems leave entries with equal order in the sequence they were
     * added.
     */
    private final Map<Integer, MainMenuItem> items = new LinkedHashMap<>();

    private MenuItemsRepository() {
        initItems();
    }

    /**
     * A second call with the same resId replaces the earlier entry, but LinkedHashMap keeps that
     * key's original position. Every entry gets false as the last constructor argument.
     */
    private void addItem(int itemId, int resId, int descRes, int icon, MainMenuItem.Category category, int order, int orderInCategory) {
        items.put(resId, new MainMenuItem(itemId, resId, descRes, icon, category, order, orderInCategory, false));
    }

    public static MenuItemsRepository getInstance() {
        return instance;
    }

    /**
     * The sixth argument is the global position used by priorityComparator, and the seventh is the
     * position inside the category used by orderComparator. Some seventh values repeat within a
     * category: 16 is used by brightness_contrast, temperature and auto_levels in TUNE. Those
     * entries then keep the order in which the HashMap in the category queries hands them out.
     */
    private void initItems() {
        addItem(0, R.id.text, R.string.text, R.drawable.ic_text, MainMenuItem.Category.BEAUTY, 50, 1);
        addItem(1, R.id.crop, R.string.crop, R.drawable.ic_crop, MainMenuItem.Category.TRANSFORM, 9, 2);
        addItem(2, R.id.belnebex, R.string.belnebex, R.drawable.ic_filters, MainMenuItem.Category.BEAUTY, 0, 3);
        addItem(3, R.id.blend, R.string.blend, R.drawable.ic_blend, MainMenuItem.Category.BEAUTY, 29, 4);
        addItem(4, R.id.stickers, R.string.stickers, R.drawable.ic_stickers, MainMenuItem.Category.BEAUTY, 25, 5);
        addItem(5, R.id.frames, R.string.frames, R.drawable.ic_frames, MainMenuItem.Category.BEAUTY, 1, 6);
        addItem(6, R.id.smart_effects, R.string.smart_effects, R.drawable.ic_smart_effects, MainMenuItem.Category.BEAUTY, 108, 7);
        addItem(7, R.id.video_effects, R.string.filters_video, R.drawable.ic_video_effects, MainMenuItem.Category.BEAUTY, 39, 18);
        addItem(8, R.id.effects, R.string.effects, R.drawable.ic_effects, MainMenuItem.Category.BEAUTY, 13, 8);
        addItem(9, R.id.pip_effects, R.string.pip_effects, R.drawable.ic_pip_effects, MainMenuItem.Category.BEAUTY, 14, 17);
        addItem(10, R.id.pencil_paint, R.string.pencil_paint, R.drawable.ic_paint, MainMenuItem.Category.BEAUTY, 28, 11);
        addItem(11, R.id.watermark, R.string.watermarks, R.drawable.ic_watermark, MainMenuItem.Category.BEAUTY, 38, 23);
        addItem(12, R.id.saturation, R.string.saturation, R.drawable.ic_saturation, MainMenuItem.Category.TUNE, 6, 12);
        addItem(13, R.id.color_blend, R.string.color_blend, R.drawable.ic_color_blend, MainMenuItem.Category.TUNE, 133, 13);
        addItem(14, R.id.lightning, R.string.lightning, R.drawable.ic_lightning, MainMenuItem.Category.TUNE, 31, 14);
        addItem(15, R.id.brightness_contrast, R.string.brightness_contrast, R.drawable.ic_brightness_contrast, MainMenuItem.Category.TUNE, 40, 16);
        addItem(16, R.id.temperature, R.string.temperature, R.drawable.ic_temperature, MainMenuItem.Category.TUNE, 17, 16);
        addItem(17, R.id.sharpen, R.string.sharpen, R.drawable.ic_sharpen, MainMenuItem.Category.TUNE, 101, 15);
        addItem(18, R.id.vignette, R.string.vignette, R.drawable.ic_vignette, MainMenuItem.Category.BEAUTY, 34, 19);
        addItem(19, R.id.rotate, R.string.rotate, R.drawable.ic_rotate_right, MainMenuItem.Category.TRANSFORM, 8, 21);
        addItem(20, R.id.outline, R.string.outline, R.drawable.ic_outline, MainMenuItem.Category.MAGIC_TOOLS, 118, 46);
        addItem(21, R.id.no_crop, R.string.no_crop, R.drawable.ic_no_crop, MainMenuItem.Category.MAGIC_TOOLS, 106, 34);
        addItem(22, R.id.manual_correction, R.string.manual_correction, R.drawable.ic_manual_correction, MainMenuItem.Category.MAGIC_TOOLS, 33, 21);
        addItem(23, R.id.clone, R.string.clone, R.drawable.ic_clone, MainMenuItem.Category.MAGIC_TOOLS, 105, 13);
        addItem(24, R.id.filters_3d_effect, R.string.filters_3d_effect, R.drawable.ic_3d_effect, MainMenuItem.Category.MAGIC_TOOLS, 110, 40);
        addItem(25, R.id.auto_levels, R.string.auto_levels, R.drawable.ic_auto_levels, MainMenuItem.Category.TUNE, 100, 16);
        addItem(26, R.id.stretch, R.string.stretch, R.drawable.ic_stretch, MainMenuItem.Category.TRANSFORM, 10, 25);
        addItem(27, R.id.shapes, R.string.shapes, R.drawable.ic_shapes, MainMenuItem.Category.BEAUTY, 27, 35);
        addItem(28, R.id.lens, R.string.lens, R.drawable.ic_lens, MainMenuItem.Category.MAGIC_TOOLS, 15, 34);
        addItem(29, R.id.mirror, R.string.mirror, R.drawable.ic_mirror, MainMenuItem.Category.BEAUTY, 30, 36);
        addItem(30, R.id.curves, R.string.curves, R.drawable.ic_curves, MainMenuItem.Category.TUNE, 32, 26);
        addItem(31, R.id.blur, R.string.blur, R.drawable.ic_blur, MainMenuItem.Category.TUNE, 103, 30);
        addItem(32, R.id.radial_blur, R.string.radial_blur, R.drawable.ic_radial_blur, MainMenuItem.Category.TUNE, 126, 30);
        addItem(33, R.id.cut, R.string.cut, R.drawable.ic_cut, MainMenuItem.Category.TRANSFORM, 107, 28);
        addItem(34, R.id.color_splash, R.string.color_splash, R.drawable.ic_color_splash, MainMenuItem.Category.MAGIC_TOOLS, 11, 38);
        addItem(35, R.id.resize, R.string.resize, R.drawable.ic_resize, MainMenuItem.Category.TRANSFORM, 7, 22);
        addItem(36, R.id.a_auto_levels, R.string.a_auto_levels, R.drawable.ic_a_auto_levels, MainMenuItem.Category.TUNE, 104, 33);
        addItem(37, R.id.free_rotate, R.string.free_rotate, R.drawable.ic_free_rotate, MainMenuItem.Category.TRANSFORM, 26, 31);
        addItem(38, R.id.color, R.string.color, R.drawable.ic_change_colors, MainMenuItem.Category.TUNE, 2, 32);
        addItem(39, R.id.selective_color, R.string.selective_color, R.drawable.ic_selective_color, MainMenuItem.Category.TUNE, 20, 39);
        addItem(40, R.id.big_decor, R.string.big_decor, R.drawable.ic_big_decor, MainMenuItem.Category.BEAUTY, 24, 45);
        addItem(41, R.id.levels, R.string.levels, R.drawable.ic_levels, MainMenuItem.Category.TUNE, 36, 37);
        addItem(42, R.id.slope, R.string.slope, R.drawable.ic_slope, MainMenuItem.Category.TRANSFORM, 35, 41);
        addItem(43, R.id.red_eye, R.string.red_eye, R.drawable.ic_red_eye, MainMenuItem.Category.MAGIC_TOOLS, 102, 50);
        addItem(44, R.id.warp_whirl, R.string.warp_whirl, R.drawable.ic_warp_whirl, MainMenuItem.Category.TRANSFORM, 112, 47);
        addItem(45, R.id.warp_ripple, R.string.warp_ripple, R.drawable.ic_warp_ripple, MainMenuItem.Category.TRANSFORM, 113, 49);
        addItem(46, R.id.warp_grow_shrink, R.string.warp_grow_shrink, R.drawable.ic_warp_grow_shrink, MainMenuItem.Category.TRANSFORM, 114, 44);
        // AI tools
        addItem(47, R.id.oneclick_enhance, R.string.oneclick_enhance, R.drawable.ic_ai_enhance_tool, MainMenuItem.Category.AI_TOOLS, 123, 1);
        addItem(48, R.id.selection_segm, R.string.selection_segm, R.drawable.ic_segmentation, MainMenuItem.Category.AI_TOOLS, 115, 2);
        addItem(49, R.id.remove_objects, R.string.remove_objects, R.drawable.ic_object_removal, MainMenuItem.Category.AI_TOOLS, 116, 3);
        addItem(50, R.id.expand_tool, R.string.expand_tool, R.drawable.ic_uncrop, MainMenuItem.Category.AI_TOOLS, 128, 4);
        addItem(51, R.id.blur_background, R.string.blur_background, R.drawable.ic_blur, MainMenuItem.Category.AI_TOOLS, 129, 5);
        addItem(52, R.id.welnevel_tool, R.string.welnevel_tool, R.drawable.ic_welnevel, MainMenuItem.Category.AI_TOOLS, 122, 6);
        addItem(53, R.id.facial_exp_tool, R.string.facial_exp_tool, R.drawable.ic_facial_recognition, MainMenuItem.Category.AI_TOOLS, 125, 7);
        addItem(54, R.id.colorize_tool, R.string.colorize_tool, R.drawable.ic_colorize, MainMenuItem.Category.AI_TOOLS, 127, 8);
        addItem(55, R.id.skin_beauty_tool, R.string.skin_beauty_tool, R.drawable.ic_retouch, MainMenuItem.Category.AI_TOOLS, 132, 9);
        addItem(56, R.id.cartoonize, R.string.cartoonize, R.drawable.ic_cartoonize, MainMenuItem.Category.AI_TOOLS, 124, 10);
        addItem(57, R.id.auto_tune, R.string.auto_tune, R.drawable.ic_auto_tune, MainMenuItem.Category.AI_TOOLS, 131, 11);
        addItem(58, R.id.sticker_generator, R.string.sticker_generator, R.drawable.ic_sticker_generation, MainMenuItem.Category.AI_TOOLS, 134, 12);
        addItem(59, R.id.ai_sharpen, R.string.ai_sharpen, R.drawable.ic_ai_sharpen, MainMenuItem.Category.AI_TOOLS, 120, 13);
        addItem(60, R.id.denoise, R.string.denoise, R.drawable.ic_ai_denoise, MainMenuItem.Category.AI_TOOLS, 121, 14);
    }

    /**
     * -1 marks an entry with no position in its category. Such entries sort after every positioned
     * one, and among themselves by getFlags ascending. Example: positions 3, -1, 1 come out as 1,
     * 3, -1.
     */
    private static final Comparator<MainMenuItem> orderComparator = (item1, item2) -> {
        if (item1.getOrderInCategory() == -1 && item2.getOrderInCategory() == -1) {
            return Ints.compare(item1.getFlags(), item2.getFlags());
        }
        if (item1.getOrderInCategory() == -1 && item2.getOrderInCategory() != -1) {
            return 1;
        }
        if (item1.getOrderInCategory() != -1 && item2.getOrderInCategory() == -1) {
            return -1;
        }

        return Ints.compare(item1.getOrderInCategory(), item2.getOrderInCategory());
    };

    /**
     * Ascending by getOrder. Among the entries added above, belnebex (0), frames (1) and color
     * (2) lead the list.
     */
    private static final Comparator<MainMenuItem> priorityComparator = (item1, item2) ->
            Ints.compare(item1.getOrder(), item2.getOrder());

    /**
     * Mutates only the map it is given, never the shared catalogue, and removes by R.id keys.
     * Map.remove ignores a key that is absent. The config object must be an AppRemoteConfig, or
     * the cast throws ClassCastException.
     */
    private void removeUnavailable(Map<Integer, MainMenuItem> items) {
        AppRemoteConfig remoteConfig = (AppRemoteConfig) AppCore.getTemplates().getConfig(false);

        if (!remoteConfig.getStylesState().isEnabled()) {
            items.remove(R.id.clone_stamp);
        }

        if (!remoteConfig.getRemoveObjectState().isEnabled()) {
            items.remove(R.id.remove_objects);
        }

        if (!remoteConfig.getDeNoise().isEnabled()) {
            items.remove(R.id.denoise);
        }

        if (!remoteConfig.getAiSharpen().isEnabled()) {
            items.remove(R.id.ai_sharpen);
        }

        if (!remoteConfig.getWelneVel().isEnabled()) {
            items.remove(R.id.welnevel_tool);
        }

        if (!remoteConfig.getSgState().isEnabled()) {
            items.remove(R.id.sticker_generator);
        }

        if (!remoteConfig.getEnhanceTool().isEnabled()) {
            items.remove(R.id.oneclick_enhance);
        }

        if (!remoteConfig.getCartoonTool().isEnabled()) {
            items.remove(R.id.cartoonize);
        }

        if (!remoteConfig.getFacialExpressionsState().isEnabled()) {
            items.remove(R.id.facial_exp_tool);
        }

        if (!remoteConfig.getUncropToolState().isEnabled()) {
            items.remove(R.id.expand_tool);
        }

        if (!remoteConfig.getColorizeState().isEnabled()) {
            items.remove(R.id.colorize_tool);
        }

        if (!remoteConfig.getSkinBeautyState().isEnabled()) {
            items.remove(R.id.skin_beauty_tool);
        }
    }

    /**
     * Returns every catalogue entry, with no isChecked or remote-config filtering, in global
     * order.
     */
    public List<MainMenuItem> getAllItems() {
        List<MainMenuItem> result = new ArrayList<>(items.values());
        Collections.sort(result, priorityComparator);
        return result;
    }

    /**
     * Keeps only entries whose isChecked is true. Unlike the category queries, it does not pass
     * them through removeUnavailable.
     */
    List<MainMenuItem> getEnabledItems() {
        List<MainMenuItem> result = new ArrayList<>();
        for (MainMenuItem item : items.values()) {
            if (item.isChecked()) {
                result.add(item);
            }
        }
        Collections.sort(result, priorityComparator);
        return result;
    }

    List<MainMenuItem> getEnabledItemsByCategory(MainMenuItem.Category category) {
        // Keyed by getTitleRes, so two entries with the same title key collapse into the last one
        // seen. removeUnavailable's removals only take effect where getTitleRes yields the R.id
        // values it removes.
        Map<Integer, MainMenuItem> enabledMap = new HashMap<>();
        for (MainMenuItem item : items.values()) {
            if (item.getCategory() == category && item.isChecked()) {
                enabledMap.put(item.getTitleRes(), item);
            }
        }
        // Runs after the category and checked filters, so only entries that passed both can be
        // removed here.
        removeUnavailable(enabledMap);
        List<MainMenuItem> result = new ArrayList<>(enabledMap.values());

        // Collections.sort is stable, but HashMap iteration order is unspecified, so entries with
        // equal orderInCategory have no fixed relative order.
        Collections.sort(result, orderComparator);
        return result;
    }

    /**
     * Unlike getEnabledItemsByCategory, it ignores isChecked but still applies the remote-config
     * filter.
     */
    public List<MainMenuItem> getCategoryItems(MainMenuItem.Category category) {
        Map<Integer, MainMenuItem> enabledMap = new HashMap<>();
        for (MainMenuItem item : items.values()) {
            if (item.getCategory() == category) {
                enabledMap.put(item.getTitleRes(), item);
            }
        }
        removeUnavailable(enabledMap);
        List<MainMenuItem> result = new ArrayList<>(enabledMap.values());
        Collections.sort(result, orderComparator);

        // The header goes in after sorting, so it always stays at index 0. It carries id 0 and
        // only a title string. Any category value not listed here is returned without a header.
        if (category == MainMenuItem.Category.BEAUTY) {
            result.add(0, new MainMenuItem(0, R.string.category_aesthetic, 0));
        } else if (category == MainMenuItem.Category.AI_TOOLS) {
            result.add(0, new MainMenuItem(0, R.string.category_ai_tools, 0));
        } else if (category == MainMenuItem.Category.MAGIC_TOOLS) {
            result.add(0, new MainMenuItem(0, R.string.category_other, 0));
        } else if (category == MainMenuItem.Category.TRANSFORM) {
            result.add(0, new MainMenuItem(0, R.string.transform, 0));
        } else if (category == MainMenuItem.Category.TUNE) {
            result.add(0, new MainMenuItem(0, R.string.category_adjust, 0));
        }

        return result;
    }
}

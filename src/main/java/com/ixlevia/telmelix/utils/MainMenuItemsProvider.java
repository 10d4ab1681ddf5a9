/*
 * Builds the list of menu items for a numeric mode: each call to getItems resets the items field
 * and picks one branch by mode. Most branches append fixed MainMenuItem entries, each an id, a
 * label string and an icon. loadCategory instead replaces the list with one from
 * MenuItemsRepository, and unhandled modes copy the base class's items. Every add method writes
 * into the shared field, so it is only valid right after getItems has reset it, and the order of
 * the add calls is the order of the returned list.
 */
package com.ixlevia.telmelix.utils;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.MainMenuItem;

import java.util.ArrayList;
import java.util.List;

public class MainMenuItemsProvider extends MainMenuProviderBase {

    private List<MainMenuItem> items;

    @Override
    public List<MainMenuItem> getItems(int mode) {
        // A new list is made on each call, so items from an earlier mode never carry over.
        items = new ArrayList<>();
        switch (mode) {
            case 16:
                // Mode 16 reaches loadCategory's final else branch. When categories are shown it
                // gets the TUNE items; when they are not, it gets all items like every other
                // category mode.
                loadCategory(mode);
                break;
            case 99:
                addSaveLayerItems();
                break;
            case 98:
                addLayerItems();
                break;
            case 30:
                addLayerShortItems();
                break;
            case 17:
                addRotateFlipItems();
                break;
            case 28:
                addTransformItems();
                break;
            case 22:
            case 23:
                // One method serves both modes. Mode 22 yields seven items, the four adjustment
                // entries followed by the three mask entries, while mode 23 drops the adjustments
                // and yields three items.
                addMaskWithAdjustItems(mode == 23);
                break;
            case 25:
                // Mode 25 yields the same three items, in the same order, as mode 23.
                addMaskEditItems();
                break;
            case 18:
                addToneItems();
                break;
            case 26:
                addColorAdjustItems();
                break;
            case 27:
                addMaskItems();
                break;
            case 11:
                addFillItems();
                break;
            case 10:
                addMarkerItems();
                break;
            case 12:
                addObjectItems();
                break;
            case 31:
                addShiftItems();
                break;
            case 100:
                addTextImageItems();
                break;
            case 21:
                addTextStickerItems();
                break;
            case 19:
                addShareItems();
                break;
            case 20:
                addBasicItems();
                break;
            case 13:
            case 14:
            case 15:
            case 29:
                loadCategory(mode);
                break;
            default:
                // Unhandled modes fall back to the parent's list, copied into the fresh list
                // rather than returned directly.
                items.addAll(super.getItems(mode));
                break;
        }

        return items;
    }

    private void addTextImageItems() {
        // Five items. This set shares the done, edit, auto-crop and share entries with
        // addSaveLayerItems, but has the duplicate action where that one has layers and new layer.
        items.add(new MainMenuItem(R.id.done_button, R.string.done, R.drawable.ic_save));
        items.add(new MainMenuItem(R.id.btn_edit_layer, R.string.edit2, R.drawable.ic_text_2_image_edit));
        items.add(new MainMenuItem(R.id.action_save_text_part_duplicate, R.string.replicate,
                R.drawable.ic_duplicate));
        items.add(new MainMenuItem(R.id.btn_auto_crop, R.string.autocrop,
                R.drawable.ic_flag));
        items.add(new MainMenuItem(R.id.btn_share, R.string.share2, R.drawable.ic_text_2_image_share));
    }

    private void addTextStickerItems() {
        // Just the text and stickers entries, the same two that begin addFillItems and
        // addBasicItems.
        items.add(new MainMenuItem(R.id.smart_parent_text, R.string.text, R.drawable.ic_text));
        items.add(new MainMenuItem(R.id.smart_parent_stickers, R.string.stickers, R.drawable.ic_stickers));
    }

    private void addMaskItems() {
        // The first two entries match the mask entries of addMaskEditItems. The third, a settings
        // entry, appears only in this set.
        items.add(new MainMenuItem(R.id.smart_parent_shapes, R.string.mask, R.drawable.ic_mask));
        items.add(new MainMenuItem(R.id.smart_parent_text_mask, R.string.text_mask, R.drawable.ic_text_mask));
        items.add(new MainMenuItem(R.id.smart_parent_settings, R.string.tab_settings, R.drawable.ic_item_settings));
    }

    private void addTransformItems() {
        // The two flip ids also appear in addRotateFlipItems, but in reverse order. The rotate
        // entries here use the clockwise and counterclockwise ids rather than the left and right
        // ids.
        items.add(new MainMenuItem(R.id.action_align_vertically, R.string.align_v, R.drawable.ic_align_vertically));
        items.add(new MainMenuItem(R.id.action_align_horizontally, R.string.align_h, R.drawable.ic_align_horizontally));
        items.add(new MainMenuItem(R.id.action_flip_vertically, R.string.menu_flip_v, R.drawable.ic_flip_vertically));
        items.add(new MainMenuItem(R.id.action_flip_horizontally, R.string.menu_flip_h, R.drawable.ic_flip_horizontally));
        items.add(new MainMenuItem(R.id.action_rotate_clockwise, R.string.rotate_cw, R.drawable.ic_rotate_right));
        items.add(new MainMenuItem(R.id.action_rotate_counterclockwise, R.string.rotate_ccw,R.drawable.ic_rotate_left));
    }

    private void addFillItems() {
        // Six items. The shapes entry uses the same action_filter_shapes id as addBasicItems, so
        // both menus send the same action.
        items.add(new MainMenuItem(R.id.smart_parent_text, R.string.text, R.drawable.ic_text));
        items.add(new MainMenuItem(R.id.smart_parent_stickers, R.string.stickers, R.drawable.ic_stickers));
        items.add(new MainMenuItem(R.id.action_fill, R.string.filter_fill, R.drawable.ic_fill));
        items.add(new MainMenuItem(R.id.action_filter_collage, R.string.layout, R.drawable.collage_layout_selector));
        items.add(new MainMenuItem(R.id.action_filter_ratio, R.string.aspect, R.drawable.ic_ratio));
        items.add(new MainMenuItem(R.id.action_filter_shapes, R.string.shapes, R.drawable.ic_shapes));
    }

    private void addColorAdjustItems() {
        // The same four entries, in the same order, as the adjustment block of
        // addMaskWithAdjustItems. Contrast and brightness use the brush_edit ids here, not the
        // plain ids used by addToneItems.
        items.add(new MainMenuItem(R.id.level, R.string.levels, R.drawable.ic_level));
        items.add(new MainMenuItem(R.id.opacity, R.string.blend_alpha, R.drawable.ic_opacity));
        items.add(new MainMenuItem(R.id.brush_edit_contrast, R.string.contrast, R.drawable.ic_contrast));
        items.add(new MainMenuItem(R.id.brush_edit_brightness, R.string.brightness, R.drawable.ic_brightness));
    }

    private void addBasicItems() {
        // Three items: the text and stickers pair plus shapes.
        items.add(new MainMenuItem(R.id.smart_parent_text, R.string.text, R.drawable.ic_text));
        items.add(new MainMenuItem(R.id.smart_parent_stickers, R.string.stickers, R.drawable.ic_stickers));
        items.add(new MainMenuItem(R.id.action_filter_shapes, R.string.shapes, R.drawable.ic_shapes));
    }

    private void addMaskEditItems() {
        // Matches the mask block at the end of addMaskWithAdjustItems.
        items.add(new MainMenuItem(R.id.item_invert_mask, R.string.invert_mask,R.drawable.ic_mask_correction));
        items.add(new MainMenuItem(R.id.smart_parent_shapes, R.string.mask, R.drawable.ic_mask));
        items.add(new MainMenuItem(R.id.smart_parent_text_mask, R.string.text_mask, R.drawable.ic_text_mask));
    }

    private void addMaskWithAdjustItems(boolean removeColorCorrection) {
        // The flag is true only for mode 23, which skips the adjustment block and leaves only the
        // mask entries.
        if (!removeColorCorrection) {
            items.add(new MainMenuItem(R.id.level, R.string.levels, R.drawable.ic_level));
            items.add(new MainMenuItem(R.id.opacity, R.string.blend_alpha, R.drawable.ic_opacity));
            items.add(new MainMenuItem(R.id.brush_edit_contrast, R.string.contrast, R.drawable.ic_contrast));
            items.add(new MainMenuItem(R.id.brush_edit_brightness, R.string.brightness, R.drawable.ic_brightness));
        }
        items.add(new MainMenuItem(R.id.item_invert_mask, R.string.invert_mask, R.drawable.ic_mask_correction));
        items.add(new MainMenuItem(R.id.smart_parent_shapes, R.string.mask, R.drawable.ic_mask));
        items.add(new MainMenuItem(R.id.smart_parent_text_mask, R.string.text_mask, R.drawable.ic_text_mask));
    }

    private void addShareItems() {
        // Eight items: a general share action, five social network targets, then the collage and
        // frame entries.
        items.add(new MainMenuItem(R.id.action_share, R.string.share2, R.drawable.ic_share));
        items.add(new MainMenuItem(R.id.action_fb, R.string.facebook, R.drawable.ic_social_facebook));
        items.add(new MainMenuItem(R.id.action_vk, R.string.vkontakte, R.drawable.ic_social_vkontakte));
        items.add(new MainMenuItem(R.id.action_instagram, R.string.instagram, R.drawable.ic_social_instagram));
        items.add(new MainMenuItem(R.id.action_twitter, R.string.twitter, R.drawable.ic_social_twitter));
        items.add(new MainMenuItem(R.id.action_whats_app, R.string.whatsapp, R.drawable.ic_social_whatsapp));
        items.add(new MainMenuItem(R.id.item_main_menu_collages, R.string.collage, R.drawable.ic_collage));
        items.add(new MainMenuItem(R.id.item_main_menu_frames, R.string.belnebex, R.drawable.ic_belnebex));
    }

    private void addObjectItems() {
        // Eleven items for the selected object. Opacity here uses item_opacity rather than the
        // opacity id used in the color adjustment sets.
        items.add(new MainMenuItem(R.id.item_transform, R.string.transform, R.drawable.ic_transform));
        items.add(new MainMenuItem(R.id.item_parent_edit, R.string.edit2, R.drawable.ic_edit_new));
        items.add(new MainMenuItem(R.id.item_delete, R.string.delete2, R.drawable.ic_delete));
        items.add(new MainMenuItem(R.id.item_shape, R.string.shapes, R.drawable.ic_shapes));
        items.add(new MainMenuItem(R.id.item_duplicate, R.string.duplicate, R.drawable.ic_duplicate));
        items.add(new MainMenuItem(R.id.cutout, R.string.cutout, R.drawable.ic_cut));
        items.add(new MainMenuItem(R.id.border, R.string.border, R.drawable.ic_bordure));
        items.add(new MainMenuItem(R.id.item_opacity, R.string.blend_alpha, R.drawable.ic_opacity));
        items.add(new MainMenuItem(R.id.shadow, R.string.shadow, R.drawable.ic_shadow));
        items.add(new MainMenuItem(R.id.item_bring_to_front, R.string.bring_to_front,R.drawable.ic_move_up));
        items.add(new MainMenuItem(R.id.item_send_to_back, R.string.send_to_back, R.drawable.ic_move_down));
    }

    private void addToneItems() {
        // Nine items. Contrast and brightness use the plain contrast and brightness ids, which
        // differ from the brush_edit ids used by addColorAdjustItems.
        items.add(new MainMenuItem(R.id.brush_edit_smoothen, R.string.smooth, R.drawable.ic_smooth));
        items.add(new MainMenuItem(R.id.blur, R.string.blur, R.drawable.ic_blur));
        items.add(new MainMenuItem(R.id.contrast, R.string.contrast, R.drawable.ic_contrast));
        items.add(new MainMenuItem(R.id.brightness, R.string.brightness, R.drawable.ic_brightness));
        items.add(new MainMenuItem(R.id.brush_edit_saturation, R.string.hue_sat, R.drawable.ic_saturation));
        items.add(new MainMenuItem(R.id.temperature, R.string.temperature, R.drawable.ic_temperature));
        items.add(new MainMenuItem(R.id.action_filter_highlights, R.string.highlights, R.drawable.ic_highlights));
        items.add(new MainMenuItem(R.id.action_filter_middletones, R.string.middletones, R.drawable.ic_middletones));
        items.add(new MainMenuItem(R.id.action_filter_shadows, R.string.shadows, R.drawable.ic_shadows));
    }

    private void addMarkerItems() {
        // Eight items. The fill label is paired with the action_colorize id, not action_fill, so
        // this entry sends a different action from the fill entry in addFillItems.
        items.add(new MainMenuItem(R.id.action_add_marker, R.string.add_marker, R.drawable.ic_markers));
        items.add(new MainMenuItem(R.id.smart_parent_text, R.string.text, R.drawable.ic_text));
        items.add(new MainMenuItem(R.id.smart_parent_stickers, R.string.stickers, R.drawable.ic_stickers));
        items.add(new MainMenuItem(R.id.action_colorize, R.string.filter_fill, R.drawable.ic_fill));
        items.add(new MainMenuItem(R.id.action_frames, R.string.frames, R.drawable.ic_belnebex));
        items.add(new MainMenuItem(R.id.action_ratio, R.string.aspect, R.drawable.ic_ratio));
        items.add(new MainMenuItem(R.id.action_edit_border, R.string.borders, R.drawable.ic_bordure));
        items.add(new MainMenuItem(R.id.action_corner_radius, R.string.corner_radius,R.drawable.ic_corner_radius));
    }

    private void addRotateFlipItems() {
        // Rotation uses the left and right ids, which differ from the clockwise and
        // counterclockwise ids of addTransformItems.
        items.add(new MainMenuItem(R.id.action_rotate_left, R.string.rotate_left, R.drawable.ic_rotate_left));
        items.add(new MainMenuItem(R.id.action_rotate_right, R.string.rotate_right, R.drawable.ic_rotate_right));
        items.add(new MainMenuItem(R.id.action_flip_horizontally, R.string.menu_flip_h, R.drawable.ic_flip_horizontally));
        items.add(new MainMenuItem(R.id.action_flip_vertically, R.string.menu_flip_v, R.drawable.ic_flip_vertically));
    }

    private void addLayerItems() {
        // Four items. addLayerShortItems is this same list without the done entry.
        items.add(new MainMenuItem(R.id.action_new_layer, R.string.empty_layer, R.drawable.ic_empty_layer));
        items.add(new MainMenuItem(R.id.done_button, R.string.done, R.drawable.ic_save));
        items.add(new MainMenuItem(R.id.btn_layers, R.string.layers, R.drawable.ic_arrow));
        items.add(new MainMenuItem(R.id.btn_auto_crop, R.string.autocrop, R.drawable.ic_flag));
    }

    private void addSaveLayerItems() {
        // Six items: the addTextImageItems set without duplicate, plus the layers and new-layer
        // entries.
        items.add(new MainMenuItem(R.id.done_button, R.string.done, R.drawable.ic_save));
        items.add(new MainMenuItem(R.id.btn_edit_layer, R.string.edit2, R.drawable.ic_text_2_image_edit));
        items.add(new MainMenuItem(R.id.btn_layers, R.string.layers, R.drawable.ic_arrow));
        items.add(new MainMenuItem(R.id.btn_auto_crop, R.string.autocrop, R.drawable.ic_flag));
        items.add(new MainMenuItem(R.id.btn_share, R.string.share2, R.drawable.ic_text_2_image_share));
        items.add(new MainMenuItem(R.id.action_new_layer, R.string.empty_layer, R.drawable.ic_empty_layer));
    }

    private void addLayerShortItems() {
        // Three items, in the same order as addLayerItems but without done.
        items.add(new MainMenuItem(R.id.action_new_layer, R.string.empty_layer, R.drawable.ic_empty_layer));
        items.add(new MainMenuItem(R.id.btn_layers, R.string.layers, R.drawable.ic_arrow));
        items.add(new MainMenuItem(R.id.btn_auto_crop, R.string.autocrop, R.drawable.ic_flag));
    }

    private void addShiftItems() {
        // The rotate and align labels are reused from the transform set, but each entry has its
        // own action_shift id, so these actions are handled apart from the transform ones.
        items.add(new MainMenuItem(R.id.action_shift_left, R.string.shift_left, R.drawable.ic_shift_left));
        items.add(new MainMenuItem(R.id.action_shift_right, R.string.shift_right, R.drawable.ic_shift_right));
        items.add(new MainMenuItem(R.id.action_shift_up, R.string.shift_up, R.drawable.ic_shift_up));
        items.add(new MainMenuItem(R.id.action_shift_down, R.string.shift_down, R.drawable.ic_shift_down));
        items.add(new MainMenuItem(R.id.action_shift_rotate, R.string.rotate_cw, R.drawable.ic_rotate_right));
        items.add(new MainMenuItem(R.id.action_shift_align_vertically, R.string.align_v, R.drawable.ic_align_vertically));
        items.add(new MainMenuItem(R.id.action_shift_align_horizontally, R.string.align_h, R.drawable.ic_align_horizontally));
    }

    private void loadCategory(int category) {
        // When the preference is off, every category mode gets the full item list whatever the
        // category is. Example: mode 14 returns all items rather than the TRANSFORM items.
        if (!AppCore.getPreferences().getBoolean("SHOW_MAIN_MENU_WITH_CATEGORIES")) {
            // The field is replaced by the repository's list, which getItems then returns as it
            // is.
            items = MenuItemsRepository.getInstance().getAllItems();
        } else if (category == 13) {
            items = MenuItemsRepository.getInstance().getCategoryItems(MainMenuItem.Category.BEAUTY);
        } else if (category == 14) {
            items = MenuItemsRepository.getInstance().getCategoryItems(MainMenuItem.Category.TRANSFORM);
        } else if (category == 15) {
            items = MenuItemsRepository.getInstance().getCategoryItems(MainMenuItem.Category.MAGIC_TOOLS);
        } else if (category == 29) {
            items = MenuItemsRepository.getInstance().getCategoryItems(MainMenuItem.Category.AI_TOOLS);
        } else {
            items = MenuItemsRepository.getInstance().getCategoryItems(MainMenuItem.Category.TUNE);
        }
    }
}

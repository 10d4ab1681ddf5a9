/*
 * Builds the bottom-menu item lists for text and sticker editing, using a private constructor that
 * switches on the Type, a create factory, a live list returned by getItems and in-place trimming
 * by removeItems. Every Type has a case that adds at least three items, so no menu built here
 * starts empty. The text lists match the ones used for the app's own text menu except for the edit
 * label and the missing angle buttons.
 */
package com.ixlevia.telmelix.utils;

import android.os.Build;

import com.ixlevia.lib.R;
import com.ixlevia.telmelix.data.MainMenuItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Library copy of the text and sticker menus. It takes ids and resources from com.ixlevia.lib.R.
 */
final public class LibMainMenuContent implements MainMenuContent {
    /**
     * Has no NONE or main-screen types, so the switch covers every value.
     */
    public enum Type {
        TEXT,
        TEXT_MASK,
        EDIT_TEXT,
        STICKER,
        COLORED_STICKER,
        PNG_STICKER,
    }

    private Type menuType;
    /**
     * Handed out as is by getItems, so callers see and change this list directly.
     */
    private List<MainMenuItem> items;

    private LibMainMenuContent(Type menuType) {
        this.menuType = menuType;
        items = new ArrayList<MainMenuItem>();

        switch (this.menuType) {
            case TEXT:
            case TEXT_MASK:
            case EDIT_TEXT:
                // Text cases swap in another empty list, so they start from nothing just like the
                // other cases.
                items = new ArrayList<MainMenuItem>();
                // EDIT_TEXT gets only the three keyboard entries; TEXT_MASK gets the common list;
                // TEXT adds five styling entries to it.
                if (menuType == Type.EDIT_TEXT) {
                    items.add(new MainMenuItem(R.id.editText, R.string.done, R.drawable.keyboard_selector));
                    items.add(new MainMenuItem(R.id.keyboard, R.string.turier_text_action_dialog_keyboard, R.drawable.keyboard_style_selector));
                    items.add(new MainMenuItem(R.id.style_keyboard, R.string.turier_text_action_dialog_keyboard_style, R.drawable.text_style_user_selector));
                } else {
                    items.add(new MainMenuItem(R.id.btn_editText, R.string.edit, R.drawable.main_menu_text_editor_selector));
                    items.add(new MainMenuItem(R.id.fonts, R.string.font, R.drawable.font_selector));
                    // With the styling entries TEXT has 19 items on API 21 and above and 18 below;
                    // TEXT_MASK has 14 or 13.
                    if (menuType == Type.TEXT) {
                        items.add(new MainMenuItem(R.id.tabs, R.string.collage_templates, R.drawable.font_template_selector));
                        items.add(new MainMenuItem(R.id.texture, R.string.texture, R.drawable.belnebex_texture_selector));
                        items.add(new MainMenuItem(R.id.background, R.string.turier_text_action_dialog_background, R.drawable.menu_text_bg_selector));
                        items.add(new MainMenuItem(R.id.stroke, R.string.menu_text_stroke, R.drawable.bordure_selector));
                        items.add(new MainMenuItem(R.id.text_shadows, R.string.shadows, R.drawable.shadow_text_selector));
                    }
                    items.add(new MainMenuItem(R.id.mask, R.string.mask, R.drawable.mask_selector));
                    items.add(new MainMenuItem(R.id.bend, R.string.bending, R.drawable.ic_top_swap_v));
                    // Letter spacing is offered only on API 21 (Lollipop) and newer.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        items.add(new MainMenuItem(R.id.letterSpacing, R.string.letter_spacing, R.drawable.ic_letter_spacing_selector));
                    }
                    items.add(new MainMenuItem(R.id.menu_text_glow, R.string.menu_text_glow, R.drawable.glow_text_selector));
                    items.add(new MainMenuItem(R.id.shape, R.string.shape, R.drawable.shape_simple_selector));
                    items.add(new MainMenuItem(R.id.deleteView, R.string.delete, R.drawable.action_bar_item_delete_selector));
                    items.add(new MainMenuItem(R.id.justifications, R.string.justification, R.drawable.font_align_selector));
                    items.add(new MainMenuItem(R.id.center_v, R.string.center_vertical, R.drawable.bottom_bar_item_align_vertical));
                    items.add(new MainMenuItem(R.id.center_h, R.string.center_horizontal, R.drawable.bottom_bar_item_align_horizontal));
                    items.add(new MainMenuItem(R.id.mirror, R.string.mirror, R.drawable.mirror_selector));
                    items.add(new MainMenuItem(R.id.text_flip_horizontal, R.string.flip_horizontal, R.drawable.flip_horizontal_selector));
                    // The text list ends with the flips; it has no zero or straight angle entries.
                    items.add(new MainMenuItem(R.id.text_flip_vertical, R.string.flip_vertical, R.drawable.flip_vertical_selector));
                }
                break;
            case STICKER:
                // STICKER gets the color entry plus nine shared entries, ten in all;
                // COLORED_STICKER gets the nine without color.
                addStickerItems(true);
                break;
            case COLORED_STICKER:
                addStickerItems(false);
                break;
            // Seven entries: the shared sticker list without color, border and glow.
            case PNG_STICKER:
                items.add(new MainMenuItem(R.id.flipm, R.string.flip_horizontal, R.drawable.flip_horizontal_selector));
                items.add(new MainMenuItem(R.id.flipv, R.string.flip_vertical, R.drawable.flip_vertical_selector));
                items.add(new MainMenuItem(R.id.shadows, R.string.shadows, R.drawable.shadow_text_selector));
                items.add(new MainMenuItem(R.id.center_v, R.string.center_vertical, R.drawable.bottom_bar_item_align_vertical));
                items.add(new MainMenuItem(R.id.center_h, R.string.center_horizontal, R.drawable.bottom_bar_item_align_horizontal));
                items.add(new MainMenuItem(R.id.zero_angle, R.string.zero_angle, R.drawable.bottom_bar_item_zero_angle));
                items.add(new MainMenuItem(R.id.straight_angle, R.string.straight_angle, R.drawable.bottom_bar_item_straight_angle));
                break;
        }
    }

    /**
     * The only way to get an instance; every call builds a fresh list.
     */
    public static MainMenuContent create(Type menuType) {
        return new LibMainMenuContent(menuType);
    }

    @Override
    public List<MainMenuItem> getItems() {
        // Live list, not a copy.
        return items;
    }

    /**
     * The flag only decides whether the color entry is added before the nine shared ones.
     */
    private void addStickerItems(boolean showColorSticker) {
        if (showColorSticker) {
            items.add(new MainMenuItem(R.id.pscolor, R.string.colors, R.drawable.menu_color_selector));
        }
        items.add(new MainMenuItem(R.id.flipm, R.string.flip_horizontal, R.drawable.flip_horizontal_selector));
        items.add(new MainMenuItem(R.id.flipv, R.string.flip_vertical, R.drawable.flip_vertical_selector));
        items.add(new MainMenuItem(R.id.sticker_border, R.string.menu_text_stroke, R.drawable.bordure_selector));
        items.add(new MainMenuItem(R.id.glow, R.string.menu_text_glow, R.drawable.sticker_glow_selector));
        items.add(new MainMenuItem(R.id.shadows, R.string.shadows, R.drawable.shadow_text_selector));
        items.add(new MainMenuItem(R.id.center_v, R.string.center_vertical, R.drawable.bottom_bar_item_align_vertical));
        items.add(new MainMenuItem(R.id.center_h, R.string.center_horizontal, R.drawable.bottom_bar_item_align_horizontal));
        items.add(new MainMenuItem(R.id.zero_angle, R.string.zero_angle, R.drawable.bottom_bar_item_zero_angle));
        items.add(new MainMenuItem(R.id.straight_angle, R.string.straight_angle, R.drawable.bottom_bar_item_straight_angle));
    }

    @Override
    public void removeItems(int... ids) {
        // Each id removes only its first match; unmatched ids are skipped and a call with no ids
        // changes nothing.
        final int length = ids.length;
        for (int i = 0; i < length; i++) {
            int id = ids[i];
            // Rescans from the head for each id, removing through the iterator so the loop stays
            // valid while the list shrinks.
            Iterator<MainMenuItem> iterator = items.iterator();
            while (iterator.hasNext()) {
                MainMenuItem item = iterator.next();
                if (item.getId() == id) {
                    iterator.remove();
                    break;
                }
            }
        }
    }
}

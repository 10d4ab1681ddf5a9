/*
 * Builds the ordered list of bottom-menu buttons for one editor screen, each item pairing a view
 * id, a label string and a drawable. The static create method is the way in; the private
 * constructor fills the list through a switch on the Type, with shared sticker entries added by
 * addStickerItems and the four main-screen types taking their lists from MainMenuCategories.
 * Callers read the list with getItems and can trim it afterwards with removeItems, which edits
 * that same list in place.
 */
package com.ixlevia.telmelix.utils;

import android.os.Build;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppSession;
import com.ixlevia.telmelix.data.MainMenuItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final public class AppMainMenuContent implements MainMenuContent {
    /**
     * Screen kinds a menu can be built for; NONE has no case in the switch and so yields an empty
     * list.
     */
    public enum Type {
        NONE,
        PIC_FRAMES,
        COLLAGE,
        PHOTO_EDIT,
        MAIN_BEAUTY,
        MAIN_TRANSFORM,
        MAIN_MAGIC_TOOLS,
        MAIN_TUNE,
        ROTATE,
        TEXT,
        TEXT_MASK,
        EDIT_TEXT,
        STICKER,
        COLORED_STICKER,
        PNG_STICKER,
        MANUAL_CORRECTION,
        FINAL_ACTIONS,
        DECOR_DESIGN,
        ART_COLLAGE,
    }

    private Type menuType;
    /**
     * Handed to callers as is, so the order of the add calls is the order callers get, and any
     * change they make lands here.
     */
    private List<MainMenuItem> items;

    private AppMainMenuContent(Type menuType) {
        this.menuType = menuType;
        // Starts empty; every case except the main-screen ones appends to this list.
        items = new ArrayList<MainMenuItem>();

        switch (this.menuType) {
            // Frame editor: eight entries, the only menu here with resize and corner buttons.
            case PIC_FRAMES:
                items.add(new MainMenuItem(R.id.crop, R.string.resize, R.drawable.main_menu_resize_selector));
                items.add(new MainMenuItem(R.id.text, R.string.text_2, R.drawable.main_menu_text_editor_selector));
                items.add(new MainMenuItem(R.id.images, R.string.cliparts_plural, R.drawable.main_menu_cliparts_selector));
                items.add(new MainMenuItem(R.id.cleantextures, R.string.base, R.drawable.belnebex_texture_selector));
                items.add(new MainMenuItem(R.id.frames, R.string.frame, R.drawable.belnebex_menu_frame_selector));
                items.add(new MainMenuItem(R.id.frameratio, R.string.ratio, R.drawable.belnebex_menu_ratio_selector));
                items.add(new MainMenuItem(R.id.cleanwooders, R.string.bordure, R.drawable.bordure_selector));
                items.add(new MainMenuItem(R.id.poweroners, R.string.corner, R.drawable.belnebex_menu_coner_selector));
                break;
            // The collage editor uses collage-specific ids for its base, border, ratio, layout and
            // template buttons, where the frame editor uses other ids for the same labels; only
            // the text and clipart ids are shared.
            case COLLAGE:
                items.add(new MainMenuItem(R.id.text, R.string.text_2, R.drawable.main_menu_text_editor_selector));
                items.add(new MainMenuItem(R.id.images, R.string.cliparts_plural, R.drawable.main_menu_cliparts_selector));
                items.add(new MainMenuItem(R.id.btn_collageTextures, R.string.base, R.drawable.belnebex_texture_selector));
                items.add(new MainMenuItem(R.id.btn_collageFrames, R.string.bordure, R.drawable.bordure_selector));
                items.add(new MainMenuItem(R.id.btn_collageTemplates, R.string.photoslot, R.drawable.collage_layout_selector));
                items.add(new MainMenuItem(R.id.btn_collageRatio, R.string.ratio, R.drawable.ratio_normal));
                items.add(new MainMenuItem(R.id.btn_collagePip, R.string.templates, R.drawable.collage_template_selector));
                break;
            // The three text types share one case and split inside it: EDIT_TEXT gets only the
            // three keyboard entries, TEXT_MASK gets the common editing list, and TEXT adds five
            // styling entries to that list.
            case TEXT:
            case TEXT_MASK:
            case EDIT_TEXT:
                if (menuType == Type.EDIT_TEXT) {
                    items.add(new MainMenuItem(R.id.editText, R.string.done, R.drawable.keyboard_selector));
                    items.add(new MainMenuItem(R.id.keyboard, R.string.turier_text_action_dialog_keyboard, R.drawable.keyboard_style_selector));
                    items.add(new MainMenuItem(R.id.style_keyboard, R.string.turier_text_action_dialog_keyboard_style, R.drawable.text_style_user_selector));
                } else {
                    items.add(new MainMenuItem(R.id.btn_editText, R.string.text_2, R.drawable.main_menu_text_editor_selector));
                    items.add(new MainMenuItem(R.id.fonts, R.string.font, R.drawable.font_selector));
                    // With the five styling entries TEXT has 21 items on API 21 and above and 20
                    // below, while TEXT_MASK has 16 or 15.
                    if (menuType == Type.TEXT) {
                        items.add(new MainMenuItem(R.id.tabs, R.string.collage_templates, R.drawable.font_template_selector));
                        items.add(new MainMenuItem(R.id.texture, R.string.texture, R.drawable.belnebex_texture_selector));
                        items.add(new MainMenuItem(R.id.background, R.string.turier_text_action_dialog_background, R.drawable.menu_text_bg_selector));
                        items.add(new MainMenuItem(R.id.stroke, R.string.menu_text_stroke, R.drawable.bordure_selector));
                        items.add(new MainMenuItem(R.id.text_shadows, R.string.shadows, R.drawable.shadow_text_selector));
                    }
                    // From here on the entries are common to TEXT and TEXT_MASK.
                    items.add(new MainMenuItem(R.id.mask, R.string.mask, R.drawable.mask_selector));
                    items.add(new MainMenuItem(R.id.bend, R.string.bending, R.drawable.ic_top_swap_v));
                    // Letter spacing is listed only on API 21 (Lollipop) and newer.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        items.add(new MainMenuItem(R.id.letterSpacing, R.string.letter_spacing, R.drawable.ic_letter_spacing_selector));
                    }
                    items.add(new MainMenuItem(R.id.menu_text_glow, R.string.menu_text_glow, R.drawable.glow_text_selector));

                    items.add(new MainMenuItem(R.id.shape, R.string.shape, R.drawable.shape_simple_selector));
                    // Delete appears only in the text menus of this class.
                    items.add(new MainMenuItem(R.id.deleteView, R.string.delete, R.drawable.action_bar_item_delete_selector));
                    items.add(new MainMenuItem(R.id.justifications, R.string.justification, R.drawable.font_align_selector));
                    items.add(new MainMenuItem(R.id.center_v, R.string.center_vertical, R.drawable.bottom_bar_item_align_vertical));
                    items.add(new MainMenuItem(R.id.center_h, R.string.center_horizontal, R.drawable.bottom_bar_item_align_horizontal));

                    items.add(new MainMenuItem(R.id.mirror, R.string.mirror, R.drawable.mirror_selector));
                    items.add(new MainMenuItem(R.id.text_flip_horizontal, R.string.flip_horizontal, R.drawable.flip_horizontal_selector));
                    items.add(new MainMenuItem(R.id.text_flip_vertical, R.string.flip_vertical, R.drawable.flip_vertical_selector));

                    items.add(new MainMenuItem(R.id.zero_angle, R.string.zero_angle, R.drawable.bottom_bar_item_zero_angle));
                    items.add(new MainMenuItem(R.id.straight_angle, R.string.straight_angle, R.drawable.bottom_bar_item_straight_angle));
                }
                break;
            // STICKER passes true and so gets the color entry before the nine shared ones;
            // COLORED_STICKER passes false and gets only the nine.
            case STICKER:
                addStickerItems(true);
                break;
            case COLORED_STICKER:
                addStickerItems(false);
                break;
            // COLORED_STICKER's nine entries without the border and glow buttons, leaving seven.
            case PNG_STICKER:
                // id, string, drawable res
                items.add(new MainMenuItem(R.id.flipm, R.string.flip_horizontal, R.drawable.flip_horizontal_selector));
                items.add(new MainMenuItem(R.id.flipv, R.string.flip_vertical, R.drawable.flip_vertical_selector));
                items.add(new MainMenuItem(R.id.shadows, R.string.shadows, R.drawable.shadow_text_selector));
                items.add(new MainMenuItem(R.id.center_v, R.string.center_vertical, R.drawable.bottom_bar_item_align_vertical));
                items.add(new MainMenuItem(R.id.center_h, R.string.center_horizontal, R.drawable.bottom_bar_item_align_horizontal));
                items.add(new MainMenuItem(R.id.zero_angle, R.string.zero_angle, R.drawable.bottom_bar_item_zero_angle));
                items.add(new MainMenuItem(R.id.straight_angle, R.string.straight_angle, R.drawable.bottom_bar_item_straight_angle));
                break;
            // Seven entries and, unlike the sticker lists, no angle buttons.
            case PHOTO_EDIT:
                items.add(new MainMenuItem(R.id.history, R.string.history, R.drawable.history_edit_selector));
                items.add(new MainMenuItem(R.id.cut, R.string.pscut, R.drawable.main_menu_cut_selector));
                items.add(new MainMenuItem(R.id.bordure, R.string.border, R.drawable.bordure_selector));
                items.add(new MainMenuItem(R.id.opacity, R.string.opacity, R.drawable.menu_opacity_selector));
                items.add(new MainMenuItem(R.id.shadows, R.string.shadows, R.drawable.shadow_text_selector));
                items.add(new MainMenuItem(R.id.center_v, R.string.center_vertical, R.drawable.bottom_bar_item_align_vertical));
                items.add(new MainMenuItem(R.id.center_h, R.string.center_horizontal, R.drawable.bottom_bar_item_align_horizontal));
                break;
            // Rotation steps and flips only; these flip ids differ from the sticker ids flipm and
            // flipv and from the text flip ids.
            case ROTATE:
                items.add(new MainMenuItem(R.id.rotate_lessen, R.string.rotate_lessen, R.drawable.rotate_left_selector));
                items.add(new MainMenuItem(R.id.rotate_increase, R.string.rotate_increase, R.drawable.rotate_right_selector));
                items.add(new MainMenuItem(R.id.flip_horizontal, R.string.flip_horizontal, R.drawable.flip_horizontal_selector));
                items.add(new MainMenuItem(R.id.flip_vertical, R.string.flip_vertical, R.drawable.flip_vertical_selector));
                break;
            // ART_COLLAGE and DECOR_DESIGN reuse the ids, labels and drawables of the matching
            // COLLAGE entries.
            case ART_COLLAGE:
                items.add(new MainMenuItem(R.id.text, R.string.text_2, R.drawable.main_menu_text_editor_selector));
                items.add(new MainMenuItem(R.id.images, R.string.cliparts_plural, R.drawable.main_menu_cliparts_selector));
                break;
            case DECOR_DESIGN:
                items.add(new MainMenuItem(R.id.text, R.string.text_2, R.drawable.main_menu_text_editor_selector));
                items.add(new MainMenuItem(R.id.images, R.string.cliparts_plural, R.drawable.main_menu_cliparts_selector));
                items.add(new MainMenuItem(R.id.btn_collageFrames, R.string.bordure, R.drawable.bordure_selector));
                items.add(new MainMenuItem(R.id.btn_collagePip, R.string.templates, R.drawable.collage_template_selector));
                break;
            // Nine adjustment entries; shadows_light is a separate id from the shadows id used by
            // the sticker and photo menus.
            case MANUAL_CORRECTION:
                items.add(new MainMenuItem(R.id.smoothing, R.string.smoothing, R.drawable.smooth_selector));
                items.add(new MainMenuItem(R.id.blur, R.string.blur, R.drawable.blur_selector));
                items.add(new MainMenuItem(R.id.contrast, R.string.contrast, R.drawable.contrast_selector));
                items.add(new MainMenuItem(R.id.brightness, R.string.brightness, R.drawable.brightness_selector));
                items.add(new MainMenuItem(R.id.saturation, R.string.saturation, R.drawable.saturation_selector));
                items.add(new MainMenuItem(R.id.temperature, R.string.temperature, R.drawable.temperature_selector));
                items.add(new MainMenuItem(R.id.highlights, R.string.highlights, R.drawable.highlights_selector));
                items.add(new MainMenuItem(R.id.middletones, R.string.middletones, R.drawable.middletones_selector));
                items.add(new MainMenuItem(R.id.shadows_light, R.string.shadows_light, R.drawable.shadows_selector));
                break;
            // The four main-screen types replace the fresh list with one returned by
            // MainMenuCategories, so removeItems later acts on whatever list that call returned.
            case MAIN_BEAUTY:
            case MAIN_TRANSFORM:
            case MAIN_MAGIC_TOOLS:
            case MAIN_TUNE:
                // With the setting off every main type gets the same full list; with it on, each
                // type gets only its own category.
                if (!AppSession.getSettings().getBoolean("SHOW_MAIN_MENU_WITH_CATEGORIES")) {
                    items = MainMenuCategories.getInstance().getAllItems();
                } else {
                    // Any type not matched by the first two tests or MAIN_MAGIC_TOOLS falls to
                    // TUNE, which within this case can only be MAIN_TUNE.
                    if (menuType == Type.MAIN_BEAUTY) {
                        items = MainMenuCategories.getInstance().getCategoryItems(MainMenuItem.Category.BEAUTY);
                    } else if (menuType == Type.MAIN_TRANSFORM) {
                        items = MainMenuCategories.getInstance().getCategoryItems(MainMenuItem.Category.TRANSFORM);
                    } else if (menuType == Type.MAIN_MAGIC_TOOLS) {
                        items = MainMenuCategories.getInstance().getCategoryItems(MainMenuItem.Category.MAGIC_TOOLS);
                    } else {
                        items = MainMenuCategories.getInstance().getCategoryItems(MainMenuItem.Category.TUNE);
                    }
                }
                break;
            // Eight entries: six share targets, then collage and frame; this frame id differs from
            // the frames id in PIC_FRAMES.
            case FINAL_ACTIONS:
                items.add(new MainMenuItem(R.id.share, R.string.share, R.drawable.to_share));
                items.add(new MainMenuItem(R.id.face, R.string.action_bar_item_submit_fb, R.drawable.to_fb));
                items.add(new MainMenuItem(R.id.vk, R.string.action_bar_item_submit_vk, R.drawable.to_vk));
                items.add(new MainMenuItem(R.id.instagram, R.string.action_bar_item_submit_instagram, R.drawable.to_instagram));
                items.add(new MainMenuItem(R.id.tweet, R.string.action_bar_item_submit_twitter, R.drawable.to_twitter));
                items.add(new MainMenuItem(R.id.whatsapp, R.string.WhatApp, R.drawable.whatsapp));
                items.add(new MainMenuItem(R.id.collage, R.string.collage, R.drawable.to_collage));
                items.add(new MainMenuItem(R.id.frame, R.string.actions_frame, R.drawable.to_belnebex));
                break;
        }
    }

    /**
     * The only entry point, since the constructor is private; each call runs the switch again, and
     * types that add their own items get a new list every time.
     */
    public static MainMenuContent create(Type menuType) {
        return new AppMainMenuContent(menuType);
    }

    @Override
    public List<MainMenuItem> getItems() {
        // The live list, not a copy: callers that add or remove items change this menu's contents.
        return items;
    }

    /**
     * Shared by both sticker types; the flag only decides whether the color entry comes first,
     * giving ten items or nine.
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
        // Each id removes at most its first match, so an id present twice must be passed twice;
        // ids with no match are skipped, and a call with no ids changes nothing.
        final int length = ids.length;
        for (int i = 0; i < length; i++) {
            int id = ids[i];
            // A fresh iterator per id restarts the scan at the head, costing up to ids times items
            // steps; removing through the iterator avoids a ConcurrentModificationException.
            Iterator<MainMenuItem> iterator = items.iterator();
            while (iterator.hasNext()) {
                MainMenuItem item = iterator.next();
                // Matching is by id alone; label and icon play no part.
                if (item.getId() == id) {
                    iterator.remove();
                    break;
                }
            }
        }
    }
}

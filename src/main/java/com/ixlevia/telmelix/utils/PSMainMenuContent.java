/*
 * Builds the menu item list for an editing screen, choosing its contents in the constructor from
 * the activity type and an int variant. Most branches append fixed items, some through the shared
 * helpers addTextItems, addEditItems and addFlipAndAngleItems. MAIN instead takes its list from
 * MainMenuProvider, picked by a preference and, with categories on, by a view id held in the
 * variant. The helpers read the menuVariant field, so it is assigned before any branch runs.
 * Callers then read the list through getItems and may trim it with removeItemsById.
 */
package com.ixlevia.telmelix.utils;

import android.os.Build;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.MainMenuItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class PSMainMenuContent implements MenuContent {
    /**
     * A null type matches none of the == checks below, so the content is an empty list rather than
     * an error.
     */
    public static MenuContent create(ActivityType type, int menuVariant) {
        return new PSMainMenuContent(type, menuVariant);
    }

    public enum ActivityType {
        PIC_FRAMES, COLLAGE, MAIN, ROTATE, TEXT, STICKERS, MANUAL_CORRECTION, FINAL_ACTIONS, DECOR_DESIGN
    }

    private ActivityType activityType;
    /**
     * Its meaning depends on the type: a small index such as 0 to 5 for most screens, but an R.id
     * category view id for MAIN when categories are on.
     */
    private int menuVariant;

    private List<MainMenuItem> items;

    private PSMainMenuContent(ActivityType type, int menuVariant) {
        activityType = type;
        this.menuVariant = menuVariant;
        // Starts empty, so any type and variant pair that no branch handles yields an empty menu.
        items = new ArrayList<>();

        if (activityType == ActivityType.PIC_FRAMES) {
            // Variants 1 to 4 map to the shared helpers; any other variant adds nothing.
            if (this.menuVariant == 0) {
                items.add(new MainMenuItem(2131297105, 2131689997, R.drawable.main_menu_resize_selector));
                items.add(new MainMenuItem(2131296894, 2131690389, R.drawable.main_menu_text_editor_selector));
                items.add(new MainMenuItem(2131296890, 2131690314, R.drawable.main_menu_cliparts_selector));
                items.add(new MainMenuItem(2131297101, 2131689564, R.drawable.belnebex_texture_selector));
                items.add(new MainMenuItem(2131297104, 2131689847, R.drawable.belnebex_menu_frame_selector));
                items.add(new MainMenuItem(2131297106, 2131690152, R.drawable.belnebex_menu_ratio_selector));
                items.add(new MainMenuItem(2131297102, 2131689608, R.drawable.bordure_selector));
                items.add(new MainMenuItem(2131297103, 2131689714, R.drawable.belnebex_menu_coner_selector));
            } else if (this.menuVariant == 1) {
                // addTextItems reads menuVariant, which is 1 here, so it adds the common text
                // tools without the variant-0 extras: 14 items on API 21 or newer, 13 below.
                addTextItems();
            } else if (this.menuVariant == 2) {
                // Variant 2 never reaches addTextItems from this branch, so the keyboard-only text
                // menu is not produced here.
                addEditItems(false);
            } else if (this.menuVariant == 3) {
                addFlipAndAngleItems();
            } else if (this.menuVariant == 4) {
                // Differs from variant 2 only by leaving out the first item that addEditItems
                // would add.
                addEditItems(true);
            }
        } else if (activityType == ActivityType.MAIN) {
            // Without categories the full menu is shown, otherwise only the selected category
            if (!AppCore.getPreferences().getBoolean("SHOW_MAIN_MENU_WITH_CATEGORIES")) {
                // Replaces the ArrayList created above with the provider's list.
                items = MainMenuProvider.getInstance().getAllItems();
            } else {
                // Compared against category view ids; any other id leaves the empty list created
                // at the start.
                if (menuVariant == R.id.category_beauty) {
                    items = MainMenuProvider.getInstance().getItemsByCategory(MainMenuItem.Category.BEAUTY);
                } else if (menuVariant == R.id.category_tune) {
                    items = MainMenuProvider.getInstance().getItemsByCategory(MainMenuItem.Category.TUNE);
                } else if (menuVariant == R.id.category_magic_tools) {
                    items = MainMenuProvider.getInstance().getItemsByCategory(MainMenuItem.Category.MAGIC_TOOLS);
                } else if (menuVariant == R.id.category_transform) {
                    items = MainMenuProvider.getInstance().getItemsByCategory(MainMenuItem.Category.TRANSFORM);
                }
            }
        } else if (activityType == ActivityType.ROTATE) {
            // ROTATE ignores menuVariant and always gets these four items.
            items.add(new MainMenuItem(2131296970, 2131690193, R.drawable.rotate_left_selector));
            items.add(new MainMenuItem(2131296971, 2131690194, R.drawable.rotate_right_selector));
            items.add(new MainMenuItem(2131296951, 2131689815, R.drawable.flip_horizontal_selector));
            items.add(new MainMenuItem(2131296952, 2131689816, R.drawable.flip_vertical_selector));
        } else if (activityType == ActivityType.COLLAGE) {
            // Variants 0 to 4 follow the same pattern as PIC_FRAMES, with variant 0 holding a
            // different set of items.
            if (this.menuVariant == 0) {
                items.add(new MainMenuItem(2131296894, 2131690389, R.drawable.main_menu_text_editor_selector));
                items.add(new MainMenuItem(2131296890, 2131690314, R.drawable.main_menu_cliparts_selector));
                items.add(new MainMenuItem(2131296564, 2131689564, R.drawable.belnebex_texture_selector));
                items.add(new MainMenuItem(2131296565, 2131689608, R.drawable.bordure_selector));
                items.add(new MainMenuItem(2131296566, 2131689937, R.drawable.collage_layout_selector));
                items.add(new MainMenuItem(2131296567, 2131690152, R.drawable.ratio_normal));
                items.add(new MainMenuItem(2131296568, 2131690380, R.drawable.collage_template_selector));
            } else if (this.menuVariant == 1) {
                addTextItems();
            } else if (this.menuVariant == 2) {
                addEditItems(false);
            } else if (this.menuVariant == 3) {
                addFlipAndAngleItems();
            } else if (this.menuVariant == 4) {
                addEditItems(true);
            } else if (this.menuVariant == 5) {
                // Variant 5 adds seven fixed items; any variant above 5 leaves the list empty.
                items.add(new MainMenuItem(2131296477, 2131689687, R.drawable.history_edit_selector));
                items.add(new MainMenuItem(2131296482, 2131689726, R.drawable.main_menu_cut_selector));
                items.add(new MainMenuItem(2131296481, 2131689604, R.drawable.bordure_selector));
                items.add(new MainMenuItem(2131296483, 2131690063, R.drawable.menu_opacity_selector));
                items.add(new MainMenuItem(2131296484, 2131690399, R.drawable.shadow_text_selector));
                items.add(new MainMenuItem(2131296912, 2131689526, R.drawable.bottom_bar_item_align_vertical));
                items.add(new MainMenuItem(2131296911, 2131689525, R.drawable.bottom_bar_item_align_horizontal));
            }
        } else if (activityType == ActivityType.TEXT) {
            // Passes the raw menuVariant to addTextItems: 2 gives only three items, 0 gives the
            // full set, and any other value gives the common set.
            addTextItems();
        } else if (activityType == ActivityType.STICKERS) {
            // Every variant other than 3 and 4, including 0, 1 and 2, falls through to
            // addEditItems(false).
            if (this.menuVariant == 3) {
                addFlipAndAngleItems();
            } else if (this.menuVariant == 4) {
                addEditItems(true);
            } else {
                addEditItems(false);
            }
        } else if (activityType == ActivityType.MANUAL_CORRECTION) {
            // MANUAL_CORRECTION ignores menuVariant and always gets these nine items.
            items.add(new MainMenuItem(2131297253, 2131690281, R.drawable.smooth_selector));
            items.add(new MainMenuItem(2131296395, 2131689603, R.drawable.blur_selector));
            items.add(new MainMenuItem(2131296594, 2131689711, R.drawable.contrast_selector));
            items.add(new MainMenuItem(2131296452, 2131689610, R.drawable.brightness_selector));
            items.add(new MainMenuItem(2131297170, 2131690206, R.drawable.saturation_selector));
            items.add(new MainMenuItem(2131297312, 2131690379, R.drawable.temperature_selector));
            items.add(new MainMenuItem(2131296762, 2131689910, R.drawable.highlights_selector));
            items.add(new MainMenuItem(2131297005, 2131690011, R.drawable.middletones_selector));
            items.add(new MainMenuItem(2131297238, 2131690254, R.drawable.shadows_selector));
        } else if (activityType == ActivityType.FINAL_ACTIONS) {
            // FINAL_ACTIONS ignores menuVariant and always gets these seven items.
            items.add(new MainMenuItem(2131296704, 2131690256, R.drawable.to_share));
            items.add(new MainMenuItem(2131296705, 2131690257, R.drawable.to_fb));
            items.add(new MainMenuItem(2131296706, 2131690258, R.drawable.to_instagram));
            items.add(new MainMenuItem(2131296707, 2131690259, R.drawable.to_twitter));
            items.add(new MainMenuItem(2131296708, 2131690261, R.drawable.whatsapp));
            items.add(new MainMenuItem(2131296702, 2131690430, R.drawable.to_collage));
            items.add(new MainMenuItem(2131296703, 2131689987, R.drawable.to_belnebex));
        } else if (activityType == ActivityType.DECOR_DESIGN) {
            // Only 0 is treated specially; every other value, negative ones included, gets the
            // six-item list below.
            if (this.menuVariant == 0) {
                items.add(new MainMenuItem(2131296894, 2131690389, R.drawable.main_menu_text_editor_selector));
                items.add(new MainMenuItem(2131296890, 2131690314, R.drawable.main_menu_cliparts_selector));
                items.add(new MainMenuItem(2131296565, 2131689608, R.drawable.bordure_selector));
                items.add(new MainMenuItem(2131296568, 2131690380, R.drawable.collage_template_selector));
            } else {
                items.add(new MainMenuItem(2131296482, 2131689726, R.drawable.main_menu_cut_selector));
                items.add(new MainMenuItem(2131296481, 2131689604, R.drawable.bordure_selector));
                items.add(new MainMenuItem(2131296483, 2131690063, R.drawable.menu_opacity_selector));
                items.add(new MainMenuItem(2131296484, 2131690399, R.drawable.shadow_text_selector));
                items.add(new MainMenuItem(2131296912, 2131689526, R.drawable.bottom_bar_item_align_vertical));
                items.add(new MainMenuItem(2131296911, 2131689525, R.drawable.bottom_bar_item_align_horizontal));
            }
        }
    }

    @Override
    public final List<MainMenuItem> getItems() {
        // Returns the live list, so later removeItemsById calls are seen by anyone holding it, and
        // the reverse.
        return items;
    }

    /**
     * Item count depends on the variant and the API level, for example variant 0 on API 21 or
     * newer gives 2 + 5 + 12 = 19 items.
     */
    private void addTextItems() {
        // Variant 2 returns after three items, so none of the shared text tools below are added.
        if (menuVariant == 2) {
            items.add(new MainMenuItem(2131296674, 2131689780, R.drawable.keyboard_selector));
            items.add(new MainMenuItem(2131296673, 2131689781, R.drawable.keyboard_style_selector));
            items.add(new MainMenuItem(2131297140, 2131690154, R.drawable.text_style_user_selector));
            return;
        }

        items.add(new MainMenuItem(2131296652, 2131690389, R.drawable.main_menu_text_editor_selector));
        items.add(new MainMenuItem(2131296719, 2131689820, R.drawable.font_selector));
        // These five extras are added only for variant 0; variant 1 or any other value skips them.
        if (menuVariant == 0) {
            items.add(new MainMenuItem(2131297357, 2131690401, R.drawable.font_template_selector));
            items.add(new MainMenuItem(2131297344, 2131689800, R.drawable.belnebex_texture_selector));
            items.add(new MainMenuItem(2131297341, 2131690384, R.drawable.menu_text_bg_selector));
            items.add(new MainMenuItem(2131297343, 2131690385, R.drawable.bordure_selector));
            items.add(new MainMenuItem(2131297356, 2131690399, R.drawable.shadow_text_selector));
        }

        items.add(new MainMenuItem(2131297350, 2131689998, R.drawable.mask_selector));
        items.add(new MainMenuItem(2131297349, 2131690394, R.drawable.i_top_swap_v_selector));
        // The letter-spacing item exists only on API 21 or newer, so on older devices every later
        // item moves up one position.
        if (Build.VERSION.SDK_INT >= 21) {
            items.add(new MainMenuItem(2131297348, 2131690393, R.drawable.ic_letter_spacing_selector));
        }
        items.add(new MainMenuItem(2131297347, 2131690392, R.drawable.glow_text_selector));
        items.add(new MainMenuItem(2131297354, 2131690390, R.drawable.shape_simple_selector));
        items.add(new MainMenuItem(2131297355, 2131690163, R.drawable.action_bar_item_delete_selector));
        items.add(new MainMenuItem(2131297340, 2131690383, R.drawable.font_align_selector));
        items.add(new MainMenuItem(2131296912, 2131689526, R.drawable.bottom_bar_item_align_vertical));
        items.add(new MainMenuItem(2131296911, 2131689525, R.drawable.bottom_bar_item_align_horizontal));
        items.add(new MainMenuItem(2131297352, 2131690395, R.drawable.mirror_selector));
        items.add(new MainMenuItem(2131297368, 2131689815, R.drawable.flip_horizontal_selector));
        items.add(new MainMenuItem(2131297369, 2131689816, R.drawable.flip_vertical_selector));
    }

    /**
     * Passing false adds the first item and gives nine items; true gives eight.
     */
    private void addEditItems(boolean cuttingShouldBeDisabled) {
        if (!cuttingShouldBeDisabled) {
            items.add(new MainMenuItem(2131296981, 2131690388, R.drawable.menu_color_selector));
        }
        items.add(new MainMenuItem(2131296982, 2131689815, R.drawable.flip_horizontal_selector));
        items.add(new MainMenuItem(2131296983, 2131689816, R.drawable.flip_vertical_selector));
        items.add(new MainMenuItem(2131296980, 2131690385, R.drawable.bordure_selector));
        items.add(new MainMenuItem(2131296984, 2131690392, R.drawable.glow_text_selector));
        items.add(new MainMenuItem(2131296912, 2131689526, R.drawable.bottom_bar_item_align_vertical));
        items.add(new MainMenuItem(2131296911, 2131689525, R.drawable.bottom_bar_item_align_horizontal));
        items.add(new MainMenuItem(2131297000, 2131689537, R.drawable.bottom_bar_item_zero_angle));
        items.add(new MainMenuItem(2131296985, 2131689536, R.drawable.bottom_bar_item_straight_angle));
    }

    /**
     * Adds the same six items addEditItems adds, minus its first item and the two in the middle.
     */
    private void addFlipAndAngleItems() {
        items.add(new MainMenuItem(2131296982, 2131689815, R.drawable.flip_horizontal_selector));
        items.add(new MainMenuItem(2131296983, 2131689816, R.drawable.flip_vertical_selector));
        items.add(new MainMenuItem(2131296912, 2131689526, R.drawable.bottom_bar_item_align_vertical));
        items.add(new MainMenuItem(2131296911, 2131689525, R.drawable.bottom_bar_item_align_horizontal));
        items.add(new MainMenuItem(2131297000, 2131689537, R.drawable.bottom_bar_item_zero_angle));
        items.add(new MainMenuItem(2131296985, 2131689536, R.drawable.bottom_bar_item_straight_angle));
    }

    @Override
    public final void removeItemsById(int... ids) {
        int count = ids.length;
        for (int i = 0; i < count; i++) {
            int id = ids[i];
            // A fresh iterator per id restarts the scan from the front, so removals made for
            // earlier ids cannot cause items to be skipped.
            Iterator<MainMenuItem> iterator = items.iterator();
            while (iterator.hasNext()) {
                MainMenuItem menuItem = iterator.next();
                if (menuItem.getId() == id) {
                    // Removing through the iterator, not the list, avoids
                    // ConcurrentModificationException during the scan.
                    iterator.remove();
                    // Only the first matching item goes, so with two items sharing id 7,
                    // removeItemsById(7) leaves one and removeItemsById(7, 7) removes both.
                    break;
                }
            }
        }
    }
}

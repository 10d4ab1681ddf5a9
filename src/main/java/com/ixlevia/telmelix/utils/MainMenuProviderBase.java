/*
 * Builds the list of main-menu entries for a numbered section, each entry a MainMenuItem made from
 * an IdResources id, a ResourceIds2 value and a ResourceIds value. getMenuItems points the shared
 * items field at a fresh ArrayList, then calls one private helper that appends a fixed run of
 * entries. Some entries depend on a boolean argument or on flags read from AppCore.getAppConfig().
 * The helpers only append and never create the list, so they rely on getMenuItems assigning it
 * first. The order of the returned list is exactly the order of the add calls. Sections 12, 18
 * and 20 (the constructor's photo options, the after-save screen, the constructor's menu) name
 * their entries by R ids.
 */
package com.ixlevia.telmelix.utils;

import app.resources.IdResources;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.core.AppConfig;
import com.ixlevia.telmelix.data.MainMenuItem;

import java.util.ArrayList;
import java.util.List;

public class MainMenuProviderBase implements MainMenuProvider {
    /**
     * Rebuilt by every getMenuItems call. A list returned earlier is not changed by later calls,
     * because the field is pointed at a new ArrayList rather than cleared.
     */
    private List<MainMenuItem> items;

    /**
     * Used for section 7: always exactly four entries, with no conditions.
     */
    private void addBaseItems() {
        items.add(new MainMenuItem(IdResources.menuEnterText, ResourceIds2.tooltipKeyboard, ResourceIds.icKeyboard));
        items.add(new MainMenuItem(IdResources.menuTextPresets, ResourceIds2.categoryPresets, ResourceIds.icTextPreset));
        items.add(new MainMenuItem(IdResources.menuEnterStyledText, ResourceIds2.textAndStyles, ResourceIds.icTextAndStyles));
        items.add(new MainMenuItem(IdResources.menuReadyText, ResourceIds2.recent, ResourceIds.icRecent));
    }

    /**
     * Used for section 5: two entries, the same h3 and I0 entries that open and close
     * addOptionalItems.
     */
    private void addShortItems() {
        items.add(new MainMenuItem(IdResources.menuTransform, ResourceIds2.transform, ResourceIds.icTextureTransform));
        items.add(new MainMenuItem(IdResources.menuShadow, ResourceIds2.shadow, ResourceIds.icShadow));
    }

    /**
     * Used for sections 6 and 101: ten unconditional entries. They match the first ten of
     * addExtendedItems, except that the seventh and eighth carry ids positioningFlipHorizontal and
     * positioningFlipVertical instead of H5 and I5, with the same other two arguments.
     */
    private void addPhotoItems() {
        items.add(new MainMenuItem(IdResources.positioningShiftLeft, ResourceIds2.shiftLeft, ResourceIds.icShiftLeft));
        items.add(new MainMenuItem(IdResources.positioningShiftRight, ResourceIds2.shiftRight, ResourceIds.icShiftRight));
        items.add(new MainMenuItem(IdResources.positioningShiftUp, ResourceIds2.shiftUp, ResourceIds.icShiftUp));
        items.add(new MainMenuItem(IdResources.positioningShiftDown, ResourceIds2.shiftDown, ResourceIds.icShiftDown));
        items.add(new MainMenuItem(IdResources.positioningAlignVertically, ResourceIds2.alignVertically, ResourceIds.icAlignVertically));
        items.add(new MainMenuItem(IdResources.positioningAlignHorizontally, ResourceIds2.alignHorizontally, ResourceIds.icAlignHorizontally));
        items.add(new MainMenuItem(IdResources.positioningFlipHorizontal, ResourceIds2.flipHorizontal, ResourceIds.icFlipHorizontally));
        items.add(new MainMenuItem(IdResources.positioningFlipVertical, ResourceIds2.flipVertical, ResourceIds.icFlipVertically));
        items.add(new MainMenuItem(IdResources.positioningRotateRight, ResourceIds2.tooltipRotateRight, ResourceIds.icRotateRight));
        items.add(new MainMenuItem(IdResources.positioningRotateLeft, ResourceIds2.tooltipRotateLeft, ResourceIds.icRotateLeft));
    }

    /**
     * Used for section 3 (isPNG true) and section 4 (false), giving five or four entries.
     */
    private void addOptionalItems(boolean isPNG) {
        items.add(new MainMenuItem(IdResources.menuTransform, ResourceIds2.transform, ResourceIds.icTextureTransform));

        // Only this entry depends on the flag. It is inserted second, so with isPNG false the o3
        // entry moves up to second place.
        if (isPNG) {
            items.add(new MainMenuItem(IdResources.menuFill, ResourceIds2.fill, ResourceIds.icFill));
        }
        items.add(new MainMenuItem(IdResources.menuBorder, ResourceIds2.border, ResourceIds.icBordure));

        items.add(new MainMenuItem(IdResources.menuGlow, ResourceIds2.glow, ResourceIds.icGlow));
        items.add(new MainMenuItem(IdResources.menuShadow, ResourceIds2.shadow, ResourceIds.icShadow));
    }

    /**
     * Used for section 1: seventeen fixed entries plus one conditional t5 entry at the head, so
     * the list has 17 or 18 items.
     */
    private void addFullItems() {
        AppConfig appConfig = AppCore.getAppConfig();
        // The t5 entry is added, as the first item, only when the AppConfig flags b, m and c are
        // all false; if any of them is true the list starts with H1. The config is read at call
        // time, so each getMenuItems call reflects the current flag values.
        if (!appConfig.b && !appConfig.m && !appConfig.c) {
            items.add(new MainMenuItem(IdResources.bottomBarAddButton, ResourceIds2.tooltipAdd, ResourceIds.libIcAdd));
        }

        items.add(new MainMenuItem(IdResources.menuMainMenu, ResourceIds2.singleText, ResourceIds.icText));
        items.add(new MainMenuItem(IdResources.menuTransform, ResourceIds2.transform, ResourceIds.icTextureTransform));

        items.add(new MainMenuItem(IdResources.menuFontSize, ResourceIds2.size, ResourceIds.icTextSize));
        items.add(new MainMenuItem(IdResources.menuFonts, ResourceIds2.font, ResourceIds.icFont));
        items.add(new MainMenuItem(IdResources.menuTextPresets, ResourceIds2.categoryPresets, ResourceIds.icTextPreset));
        items.add(new MainMenuItem(IdResources.menuTextStyles, ResourceIds2.textStyles, ResourceIds.icTextStyles));
        items.add(new MainMenuItem(IdResources.menuFill, ResourceIds2.fill, ResourceIds.icTextFill));
        items.add(new MainMenuItem(IdResources.menuTextBorder, ResourceIds2.border, ResourceIds.icBordure));
        items.add(new MainMenuItem(IdResources.menuTextGlow, ResourceIds2.glow, ResourceIds.icGlow));
        items.add(new MainMenuItem(IdResources.menuTextShadow, ResourceIds2.shadow, ResourceIds.icTextShadow));

        items.add(new MainMenuItem(IdResources.menuTextBackground, ResourceIds2.textBackground, ResourceIds.icTextBackground));
        items.add(new MainMenuItem(IdResources.menuTextMask, ResourceIds2.mask, ResourceIds.icMask));
        items.add(new MainMenuItem(IdResources.menuLineSpacing, ResourceIds2.lineSpacing, ResourceIds.icLineSpacing));
        items.add(new MainMenuItem(IdResources.menuLetterSpacing, ResourceIds2.letterSpacing, ResourceIds.icLetterSpacing));
        items.add(new MainMenuItem(IdResources.menuTextPath, ResourceIds2.textPath, ResourceIds.icTextPath));
        items.add(new MainMenuItem(IdResources.bottomBarRemoveText, ResourceIds2.delete, ResourceIds.icDelete));
        items.add(new MainMenuItem(IdResources.menuTextMirror, ResourceIds2.textMirror, ResourceIds.icMirror));
    }

    /**
     * Used for section 2: the same layout as addFullItems with the J5, C5, s5, r5, B5 and q5
     * entries left out, giving 11 or 12 items.
     */
    private void addReducedItems() {
        AppConfig appConfig = AppCore.getAppConfig();

        // Same flag test as in addFullItems; the two copies must change together if the rule
        // changes.
        if (!appConfig.b && !appConfig.m && !appConfig.c) {
            items.add(new MainMenuItem(IdResources.bottomBarAddButton, ResourceIds2.tooltipAdd, ResourceIds.libIcAdd));
        }
        items.add(new MainMenuItem(IdResources.menuMainMenu, ResourceIds2.singleText, ResourceIds.icText));
        items.add(new MainMenuItem(IdResources.menuTransform, ResourceIds2.transform, ResourceIds.icTextureTransform));

        items.add(new MainMenuItem(IdResources.menuFontSize, ResourceIds2.size, ResourceIds.icTextSize));
        items.add(new MainMenuItem(IdResources.menuFonts, ResourceIds2.font, ResourceIds.icFont));
        items.add(new MainMenuItem(IdResources.menuTextGlow, ResourceIds2.glow, ResourceIds.icGlow));

        items.add(new MainMenuItem(IdResources.menuTextMask, ResourceIds2.mask, ResourceIds.icMask));
        items.add(new MainMenuItem(IdResources.menuLineSpacing, ResourceIds2.lineSpacing, ResourceIds.icLineSpacing));
        items.add(new MainMenuItem(IdResources.menuLetterSpacing, ResourceIds2.letterSpacing, ResourceIds.icLetterSpacing));
        items.add(new MainMenuItem(IdResources.menuTextPath, ResourceIds2.textPath, ResourceIds.icTextPath));
        items.add(new MainMenuItem(IdResources.bottomBarRemoveText, ResourceIds2.delete, ResourceIds.icDelete));
        items.add(new MainMenuItem(IdResources.menuTextMirror, ResourceIds2.textMirror, ResourceIds.icMirror));
    }

    /**
     * Used for sections 8 and 9: ten fixed entries, then three more only when isPng is true, so 10
     * or 13 items.
     */
    private void addExtendedItems(boolean isPng) {
        items.add(new MainMenuItem(IdResources.positioningShiftLeft, ResourceIds2.shiftLeft, ResourceIds.icShiftLeft));
        items.add(new MainMenuItem(IdResources.positioningShiftRight, ResourceIds2.shiftRight, ResourceIds.icShiftRight));
        items.add(new MainMenuItem(IdResources.positioningShiftUp, ResourceIds2.shiftUp, ResourceIds.icShiftUp));
        items.add(new MainMenuItem(IdResources.positioningShiftDown, ResourceIds2.shiftDown, ResourceIds.icShiftDown));
        items.add(new MainMenuItem(IdResources.positioningAlignVertically, ResourceIds2.alignVertically, ResourceIds.icAlignVertically));
        items.add(new MainMenuItem(IdResources.positioningAlignHorizontally, ResourceIds2.alignHorizontally, ResourceIds.icAlignHorizontally));
        items.add(new MainMenuItem(IdResources.H5, ResourceIds2.flipHorizontal, ResourceIds.icFlipHorizontally));
        items.add(new MainMenuItem(IdResources.I5, ResourceIds2.flipVertical, ResourceIds.icFlipVertically));
        items.add(new MainMenuItem(IdResources.positioningRotateRight, ResourceIds2.tooltipRotateRight, ResourceIds.icRotateRight));
        items.add(new MainMenuItem(IdResources.positioningRotateLeft, ResourceIds2.tooltipRotateLeft, ResourceIds.icRotateLeft));

        // The three extra entries come last, after positioningRotateLeft, so the ten shared
        // entries keep their positions either way.
        if (isPng) {
            items.add(new MainMenuItem(IdResources.i5, ResourceIds2.alignLeft, ResourceIds.icTextAlignLeft));
            items.add(new MainMenuItem(IdResources.h5, ResourceIds2.alignCenter, ResourceIds.icTextAlignCenter));
            items.add(new MainMenuItem(IdResources.menuTextAlignRight, ResourceIds2.alignRight, ResourceIds.icTextAlignRight));
        }

    }

    /**
     * Used for section 18, the after-save screen: share, the share targets, then collage and
     * frames.
     */
    private void addFinalActionsItems() {
        items.add(new MainMenuItem(R.id.final_actions_share, R.string.share, R.drawable.ic_share));
        items.add(new MainMenuItem(R.id.final_actions_share_to_fb, R.string.facebook, R.drawable.ic_social_facebook));
        items.add(new MainMenuItem(R.id.final_actions_share_to_vk, R.string.vkontakte, R.drawable.ic_social_vkontakte));
        items.add(new MainMenuItem(R.id.final_actions_share_to_instagram, R.string.instagram, R.drawable.ic_social_instagram));
        items.add(new MainMenuItem(R.id.final_actions_share_to_twitter, R.string.twitter, R.drawable.ic_social_twitter));
        items.add(new MainMenuItem(R.id.final_actions_share_to_whatsapp, R.string.whatsapp, R.drawable.ic_social_whatsapp));
        items.add(new MainMenuItem(R.id.final_actions_add_to_collage, R.string.collage, R.drawable.ic_collage));
        items.add(new MainMenuItem(R.id.final_actions_add_to_belnebex, R.string.belnebex, R.drawable.ic_belnebex));
    }

    /**
     * Used for section 12, the options of a photo in the sticker constructor: template, border,
     * move, opacity and shadow. Border, move and shadow carry the sticker options' labels.
     */
    private void addImageOptionsItems() {
        items.add(new MainMenuItem(R.id.btn_ratio, R.string.templates, R.drawable.ic_shapes));
        items.add(new MainMenuItem(R.id.btn_border, ResourceIds2.border, ResourceIds.icBordure));
        items.add(new MainMenuItem(R.id.btn_position, ResourceIds2.transform, ResourceIds.icTextureTransform));
        items.add(new MainMenuItem(R.id.btn_opacity, R.string.opacity, R.drawable.ic_opacity));
        items.add(new MainMenuItem(R.id.btn_shadow, ResourceIds2.shadow, ResourceIds.icShadow));
    }

    /**
     * Used for section 20, the sticker constructor's main menu: text, stickers and image
     * templates. Its reader takes the item's id, so these use the constructor that sets it.
     */
    private void addConstructorItems() {
        items.add(new MainMenuItem(R.id.text, R.string.text, R.drawable.ic_text, 0, MainMenuItem.Category.NONE, 0, 0, false));
        items.add(new MainMenuItem(R.id.stickers, R.string.stickers, R.drawable.ic_stickers, 0, MainMenuItem.Category.NONE, 0, 0, false));
        items.add(new MainMenuItem(R.id.image_templates, R.string.templates, R.drawable.ic_shapes, 0, MainMenuItem.Category.NONE, 0, 0, false));
    }

    /**
     * Returns a newly built list for the section. A section that matches no case yields an empty
     * list, not null. Section 9 gives 13 items and section 8 gives 10. Sections 6 and 101 give
     * identical lists.
     */
    @Override
    public List<MainMenuItem> getMenuItems(int section) {
        // Must come before the switch, since every helper appends to this field.
        items = new ArrayList<>();
        switch (section) {
            case 101:
                addPhotoItems();
                break;
            case 1:
                addFullItems();
                break;
            case 2:
                addReducedItems();
                break;
            case 3:
                addOptionalItems(true);
                break;
            case 4:
                addOptionalItems(false);
                break;
            case 5:
                addShortItems();
                break;
            case 6:
                addPhotoItems();
                break;
            case 7:
                addBaseItems();
                break;
            // Case 8 has no body and falls through, so both values share one call and the flag
            // comes from comparing section with 9.
            case 8:
            case 9:
                addExtendedItems(section == 9);
                break;
            case 12:
                addImageOptionsItems();
                break;
            case 18:
                addFinalActionsItems();
                break;
            case 20:
                addConstructorItems();
                break;
        }

        return items;
    }
}

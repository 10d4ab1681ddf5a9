/*
 * Cleans up whatever depended on a pack as it is removed, after the base listener's own handling.
 * onPackRemoving drops the pack's entries from the favorites of the first store that matches the
 * pack's kind. onPackRemoved then reloads that store's entries for the pack id, or handles
 * smart-effect and brush packs, and finally deletes qualifying fonts used by a Style pack.
 * removeUnusedActionSets separately deletes saved action sets whose mask operations use a set
 * range of algorithm ids.
 */
package com.ixlevia.telmelix.utils;

import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.ActionSetV3;
import com.ixlevia.telmelix.data.CustomFont;
import com.ixlevia.telmelix.data.Miniature;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.data.PackItem;
import com.ixlevia.telmelix.data.cookies.MaskAlgorithmCookie;
import com.ixlevia.telmelix.visual.scatterbrush.BitmapBrushManager;
import com.ixlevia.posters.data.style.Style;
import com.ixlevia.posters.data.style.StylePage;
import com.ixlevia.posters.data.style.StyleText;

import app.effects.EffectStore;
import app.effects.FrameIdTable;
import app.effects.PipEffectStore;
import app.effects.SmartEffectStore;

import logging.Logger2;

import java.util.List;
import java.util.Vector;

import filters.FilterCategories;

public class PackRemovalHandler extends PackRemovalListener {

    private void removeUnusedFonts(int packId) {
        PackItem packItem = AppCore.getPackManager().getPack(packId);
        // Only a pack whose item is a Style is checked. Each text on each page is looked up by
        // font name, and its font is deleted when the font's pack id is at or below
        // FontManager.localPackId. A name that resolves to no font counts as pack id -1 in this
        // comparison.
        if (packItem.getItem() instanceof Style) {
            // remove unused fonts
            final FontManager textEditorCore = AppCore.getEditorCore();
            final Style style = (Style) packItem.getItem();
            for (StylePage stylePage : style.getPages()) {
                final List<StyleText> strings = stylePage.getStrings();
                if (strings != null) {
                    for (StyleText styleText : strings) {
                        int fontId = textEditorCore.getFontIdByName(styleText.getFontName());
                        CustomFont font = textEditorCore.getFontById(fontId);
                        int fontPackId = font != null ? font.getPackId() : -1;
                        if (fontPackId <= FontManager.localPackId) {
                            textEditorCore.deleteFont(fontId);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onPackRemoving(PackItem packItem) {
        super.onPackRemoving(packItem);

        int packId = packItem.getPackId();
        // The kind checks run in order, and only the first match is handled, so each pack is
        // cleaned in one store at most.
        if (TelmeLixPackCatalog.isPurchasedOfTypeZero(packId)) {
            // remove pack items from favorites
            for (Miniature miniature : FilterCategories.getInstance().getCategoryFilters(packId)) {
                miniature.removeFromFavorite();
            }
            // Runs once, after every filter of the pack has left favorites.
            FilterCategories.getInstance().ensureFavoriteCategory();
        } else if (TelmeLixPackCatalog.isLocalOrPurchased(packId)) {
            FrameIdTable.getInstance().removeFavoritesInPack(packId);
        } else if (TelmeLixPackCatalog.isPurchasedOfTypeOne(packId)) {
            EffectStore.getInstance().removeFavoritesInPack(packId);
        } else if (TelmeLixPackCatalog.isPurchasedOfTypeTwo(packId)) {
            PipEffectStore.getInstance().removeFavoritesInPack(packId);
        }
    }

    @Override
    public void removeUnusedActionSets(PackItem pack) {
        try {
            // Any exception while scanning is logged and ends the whole scan, for example a
            // type-13 cookie that is neither a MaskAlgorithmCookie nor an Integer. Sets deleted
            // before that point stay deleted.
            Vector<Integer> actionSetsIds = ActionSetManager.getInstance().getActionSetIds();
            // check all sets
            for (int i = 0; i < actionSetsIds.size(); i++) {
                int actionSetId = actionSetsIds.elementAt(i);
                ActionSetV3 actionSet = ActionSetManager.getInstance().getActionSet(actionSetId);
                Vector<Operation> ops = actionSet.getOperations();
                // check action set operations
                boolean canBeRemoved = false;
                for (int j = 0; j < ops.size(); j++) {
                    Operation op = ops.elementAt(j);
                    // Only operations of type 13 are inspected. Their cookie carries the algorithm
                    // id either wrapped in a MaskAlgorithmCookie or as a boxed Integer.
                    if (op.type() == 13) {
                        int algo;
                        if (op.cookie() instanceof MaskAlgorithmCookie) {
                            algo = ((MaskAlgorithmCookie) op.cookie()).getAlgorithmId();
                        } else {
                            algo = (Integer)op.cookie();
                        }
                        // Matches any algorithm id from 1013 through 1039; for example, 1020 marks
                        // the set for deletion and 1040 does not.
                        for (int k = 1013; k < 1040; k++) {
                            if (k == algo) {
                                canBeRemoved = true;
                                break;
                            }
                        }
                        // One matching operation is enough to delete the set, so the scan of its
                        // operations stops here.
                        if (canBeRemoved) break;
                    }
                }
                if (canBeRemoved) {
                    ActionSetManager.getInstance().deleteActionSet(actionSet.getId());
                }
            }
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }

    @Override
    public void onPackRemoved(int packId) {
        super.onPackRemoved(packId);

        // Uses the same kind order as onPackRemoving, but each branch reloads the pack's entries
        // in its store instead of clearing favorites.
        if (TelmeLixPackCatalog.isLocalOrPurchased(packId)) {
            FrameIdTable.getInstance().loadPackRange(packId);
        } else if (TelmeLixPackCatalog.isPurchasedOfTypeOne(packId)) {
            EffectStore.getInstance().loadPack(packId);
        } else if (TelmeLixPackCatalog.isPurchasedOfTypeTwo(packId)) {
            PipEffectStore.getInstance().loadPackEffects(packId);
        } else {
            // For any other kind, type 11 is tried first and smart effects are reloaded if that
            // call returns true. Type 10 is tried only when the first call returns false.
            if (AppCore.getPackManager().updatePackType(packId, 11)) {
                SmartEffectStore.getInstance().loadPackEffects(packId);
            } else if (AppCore.getPackManager().updatePackType(packId, 10)) {
                for (Miniature miniature : BitmapBrushManager.getInstance().getBrushesForPack(packId)) {
                    // Cached brush images are keyed as packId_id; for example, pack 12 and brush 3
                    // give "12_3". These entries are dropped before the brush group itself is
                    // removed.
                    String key = miniature.getPackId() + "_" + miniature.getId();
                    ImageCache.getInstance().remove(key);
                }
                BitmapBrushManager.getInstance().removeBrushGroup(packId);
            }
        }

        // Runs for every pack kind, but acts only on Style packs.
        removeUnusedFonts(packId);
    }
}

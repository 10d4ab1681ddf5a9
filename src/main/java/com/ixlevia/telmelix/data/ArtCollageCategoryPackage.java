package com.ixlevia.telmelix.data;

import com.ixlevia.telmelix.core.AppCore;

import java.util.ArrayList;
import java.util.List;

/**
 * A category of the art collage store (pack ids 10000 to 19999): it holds no content of its own,
 * but groups the packs whose category list names it.
 */
public class ArtCollageCategoryPackage extends PSPackage {

    public ArtCollageCategoryPackage(int packId, String sku) {
        super(packId, sku, sku, 0);
    }

    /**
     * The ids of the packs that list this category, in the pack manager's order.
     */
    public List<Integer> getCategoryPackIds() {
        List<Integer> ids = new ArrayList<>();
        List<PackItem<?>> packs = AppCore.<PackItem<?>, Object>getPackManager().getAllPacks();
        for (PackItem<?> pack : packs) {
            List<Integer> categories = pack.getCategoryIdList();
            if (categories != null && categories.contains(getPackId())) {
                ids.add(pack.getPackId());
            }
        }
        return ids;
    }
}

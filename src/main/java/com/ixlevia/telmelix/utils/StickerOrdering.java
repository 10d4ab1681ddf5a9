/*
 * Reorders the sticker store by the id list returned by the templates source for "stickers". When
 * that list exists, a comparator built over it is installed in StickersStore. Otherwise the
 * store's current ordering is left as it is.
 */
package com.ixlevia.telmelix.utils;

import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.Clipart;
import com.ixlevia.telmelix.utils.config.AppRemoteConfig;

import java.util.Comparator;
import java.util.List;

public final class StickerOrdering {

    public static void sortStickers() {
        List<Integer> stickerOrderList = ((AppRemoteConfig) AppCore.getTemplates().getConfig(false)).getList("stickers");

        if (stickerOrderList != null) {
            Comparator<Clipart> comparator = (o1, o2) -> compareByStickerOrder(stickerOrderList, o1, o2);
            StickersStore.getInstance().setComparator(comparator);
        }
    }

    /**
     * Listed stickers sort by their position in the list, and unlisted ones go after all listed
     * ones and tie with each other. For example, with the list [7, 3], sticker 3 comes before 7,
     * and sticker 9 follows both.
     */
    private static int compareByStickerOrder(List<Integer> stickerOrderList, Clipart o1, Clipart o2) {
        int sticker1Index = stickerOrderList.indexOf(o1.getId());
        int sticker2Index = stickerOrderList.indexOf(o2.getId());
        if (sticker1Index == -1 && sticker2Index == -1) {
            return 0;
        }
        if (sticker1Index == -1) {
            return 1;
        }
        if (sticker2Index == -1) {
            return -1;
        }
        return Integer.compare(sticker1Index, sticker2Index);
    }

}

/*
 * Orders packs, or pack ids, for display using one comparator. Both entry points turn each pack
 * into a SortItem snapshot of its id and installed flag, sort those snapshots, then map them back
 * to ids or fetch the packs again from the pack manager. Ranking runs in this order: optional
 * special-pack and installed rules, then ids in the manager's getPackIds(13) array (called
 * pending), then ids in newFirst, then descending id. newFirst must not be null, because contains
 * iterates it.
 */
package com.ixlevia.telmelix.utils;

import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.PackItem;
import com.ixlevia.telmelix.utils.packs.BasePackManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class ListUtils {

    /**
     * Ids that pm.getPack cannot resolve are dropped before sorting. The result is a new mutable
     * ArrayList of ids.
     */
    public static List<Integer> sortPackIds(Collection<Integer> source, int[] newFirst, boolean isSpecialGenuild) {
        BasePackManager pm = AppCore.getPackManager();
        int[] pending = pm.getPackIds(13);

        return source.stream()
                .map(pm::getPack)
                .filter(Objects::nonNull)
                .map(ListUtils::toSortItem)
                .sorted(createComparator(newFirst, pending, isSpecialGenuild))
                .map(ListUtils::toPackId)
                .collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * Same as sortPacksWithPriority with the special-pack and installed rules turned off.
     */
    public static List<PackItem> sortPacks(Collection<PackItem> source, int[] newFirst) {
        return sortPacksWithPriority(source, newFirst, false);
    }

    /**
     * Nulls are dropped before sorting. The result holds whatever pm.getPack returns for each
     * sorted id, not the input objects, and a pack the manager cannot resolve there is dropped.
     */
    public static List<PackItem> sortPacksWithPriority(Collection<PackItem> source, int[] newFirst, boolean isSpecialGenuild) {
        BasePackManager pm = AppCore.getPackManager();
        int[] pending = pm.getPackIds(13);

        return source.stream()
                .filter(Objects::nonNull)
                .map(ListUtils::toSortItem)
                .sorted(createComparator(newFirst, pending, isSpecialGenuild))
                .map(pack -> toPack(pm, pack))
                .filter(Objects::nonNull)
                .collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * A linear scan. Each comparison scans pending and newFirst twice, so cost grows with the
     * length of those arrays.
     */
    private static boolean contains(int[] array, int value) {
        for (int v : array) {
            if (v == value) return true;
        }
        return false;
    }

    static boolean isSpecialPack(int packId) {
        return packId == -99 || packId == -100 || packId == -101;
    }

    /**
     * Example with no special, pending or newFirst ids: packs 5, 9, 7 sort as 9, 7, 5. If newFirst
     * is {5}, they sort as 5, 9, 7.
     */
    private static Comparator<SortItem> createComparator(int[] newFirst,
                                                         int[] pending,
                                                         boolean isSpecialGenuild) {
        return new Comparator<SortItem>() {
            @Override public int compare(SortItem p1, SortItem p2) {
                // специальные пакеты
                if (isSpecialGenuild) {
                    boolean s1 = isSpecialPack(p1.packId);
                    boolean s2 = isSpecialPack(p2.packId);
                    // Special packs sort ascending among themselves, giving -101, -100, -99, and
                    // ahead of all others.
                    if (s1 && s2) return Integer.compare(p1.packId, p2.packId);
                    if (s1) return -1;
                    if (s2) return 1;
                    // неустановленные в конец
                    if (p1.installed && !p2.installed) return -1;
                    if (!p1.installed && p2.installed) return 1;
                }

                // pending – выше, чем любые «new»
                final boolean isPendingP1 = contains(pending, p1.packId);
                final boolean isPendingP2 = contains(pending, p2.packId);
                if (isPendingP1 && !isPendingP2) return -1;
                if (!isPendingP1 && isPendingP2) return 1;

                // newFirst – выше, чем остальные (но после pending)
                final boolean isNewFirstP1 = contains(newFirst, p1.packId);
                final boolean isNewFirstP2 = contains(newFirst, p2.packId);
                if (isNewFirstP1 && !isNewFirstP2) return -1;
                if (!isNewFirstP1 && isNewFirstP2) return 1;

                // остальные – по убыванию packId
                return Integer.compare(p2.packId, p1.packId);
            }
        };
    }

    private static SortItem toSortItem(PackItem p) {
        return new SortItem(
                p.getPackId(),
                p.isInstalled());
    }

    /**
     * Captures installed once per pack, so every comparison during one sort sees the same value.
     */
    static class SortItem {
        private final int packId;
        private final boolean installed;

        private SortItem(int packId, boolean installed) {
            this.packId = packId;
            this.installed = installed;
        }
    }

    private static Integer toPackId(SortItem p) {
        return p.packId;
    }

    static PackItem toPack(BasePackManager pm, SortItem pi) {
        return pm.getPack(pi.packId);
    }
}

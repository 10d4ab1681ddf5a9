/*
 * Matches packs that TelmeLixPackCatalog reports as installed, for use with APIs that filter by
 * a Predicate.
 */
package com.ixlevia.telmelix.utils;

import com.ixlevia.telmelix.data.PackItem;

import java.util.function.Predicate;

public final class PackPredicate implements Predicate<PackItem> {
    @Override
    public final boolean test(PackItem pack) {
        return TelmeLixPackCatalog.isInstalledPackFlag(pack);
    }
}

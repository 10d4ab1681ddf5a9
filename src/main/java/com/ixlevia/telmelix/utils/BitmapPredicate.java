/*
 * A Predicate that holds one bitmap and tests whether BitmapCache.matchesOperation pairs a given
 * cache operation with it.
 */
package com.ixlevia.telmelix.utils;

import android.graphics.Bitmap;

import java.util.function.Predicate;

public final class BitmapPredicate implements Predicate<BitmapCache.BitmapOperation> {
    public final Bitmap bitmap;

    public BitmapPredicate(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public final boolean test(BitmapCache.BitmapOperation operation) {
        return BitmapCache.matchesOperation(bitmap, operation);
    }
}

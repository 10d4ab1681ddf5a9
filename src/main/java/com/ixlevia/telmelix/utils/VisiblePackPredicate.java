/*
 * Predicate over pack items that accepts exactly those ListUtils.isVisiblePack accepts; and,
 * negate and or forward to the interface defaults.
 */
package com.ixlevia.telmelix.utils;

import com.ixlevia.telmelix.data.PackItem;


import java.util.function.Predicate;

public final class VisiblePackPredicate implements Predicate {
    public Predicate and(Predicate predicate) {
        return Predicate.super.and(predicate);
    }

    public Predicate negate() {
        return Predicate.super.negate();
    }

    public Predicate or(Predicate predicate) {
        return Predicate.super.or(predicate);
    }

    @Override
    public final boolean test(Object obj) {
        // The cast throws ClassCastException for any argument that is not a PackItem.
        return ListUtils.isVisiblePack((PackItem) obj);
    }
}

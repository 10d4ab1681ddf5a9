/*
 * A Predicate over path strings that is true when FileUtils.assetExists finds the path using the
 * held context.
 */
package com.ixlevia.telmelix.utils;

import android.content.Context;

import java.util.function.Predicate;

public final class ContextAssetPredicate implements Predicate<String> {
    public final Context context;

    public ContextAssetPredicate(Context context) {
        this.context = context;
    }

    @Override
    public final boolean test(String path) {
        return FileUtils.assetExists(context, path);
    }
}

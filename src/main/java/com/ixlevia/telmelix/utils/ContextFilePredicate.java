/*
 * A Predicate over path strings that is true when FileUtils.fileExists finds the path using the
 * held context.
 */
package com.ixlevia.telmelix.utils;

import android.content.Context;

import java.util.function.Predicate;

public final class ContextFilePredicate implements Predicate<String> {
    public final Context context;

    public ContextFilePredicate(Context context) {
        this.context = context;
    }

    @Override
    public final boolean test(String path) {
        return FileUtils.fileExists(context, path);
    }
}

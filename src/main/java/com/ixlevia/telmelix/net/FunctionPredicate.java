/*
 * Adapts a Kotlin Function1 to java.util.function.Predicate, so test delegates to
 * OkHttpDownloadManager.Filters.matches with the stored function and argument.
 */
package com.ixlevia.telmelix.net;

import java.util.function.Predicate;

import kotlin.jvm.functions.Function1;

public final class FunctionPredicate implements Predicate {
    public final Function1 function;

    public FunctionPredicate(Function1 function) {
        this.function = function;
    }

    @Override
    public final boolean test(Object p0) {
        return OkHttpDownloadManager.Filters.matches(this.function, p0);
    }
}

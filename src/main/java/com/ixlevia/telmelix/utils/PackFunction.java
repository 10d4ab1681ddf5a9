/*
 * Function that maps a ListUtils.SortItem through ListUtils.resolveSortItem, using the
 * BasePackManager given to the constructor on every call.
 */
package com.ixlevia.telmelix.utils;

import com.ixlevia.telmelix.utils.packs.BasePackManager;


import java.util.function.Function;

public final class PackFunction implements Function {
    public final BasePackManager pack;

    public PackFunction(BasePackManager basePackManager) {
        this.pack = basePackManager;
    }

    @Override
    public Function andThen(Function function) {
        return Function.super.andThen(function);
    }

    @Override
    public final Object apply(Object obj) {
        // The cast throws ClassCastException for arguments that are not a SortItem.
        return ListUtils.toPack(pack, (ListUtils.SortItem) obj);
    }

    public Function compose(Function function) {
        return Function.super.compose(function);
    }
}

/*
 * Adapts ListUtils.mapPackId to a Function by binding the pack manager passed at construction.
 */
package com.ixlevia.telmelix.utils;

import com.ixlevia.telmelix.utils.packs.BasePackManager;

import java.util.function.Function;

public final class PackIdMapper implements Function<Integer, Object> {
    public final BasePackManager packs;

    public PackIdMapper(BasePackManager packs) {
        this.packs = packs;
    }

    @Override
    public Object apply(Integer id) {
        return packs.getPack(id);
    }
}

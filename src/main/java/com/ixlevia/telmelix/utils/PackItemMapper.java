package com.ixlevia.telmelix.utils;

import com.ixlevia.telmelix.data.ListItem;
import com.ixlevia.telmelix.data.PackItem;

import java.util.function.Function;

/**
 * Wraps each pack as the list item that the pack lists show.
 */
public final class PackItemMapper implements Function<PackItem, ListItem> {

    @Override
    public ListItem apply(PackItem pack) {
        return new ListItem.PackItem(pack);
    }
}

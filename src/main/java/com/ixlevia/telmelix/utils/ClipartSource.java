/*
 * Describes a clipart collection, queried by position for lock and favorite state and by id
 * otherwise.
 */
package com.ixlevia.telmelix.utils;

import com.ixlevia.telmelix.data.Clipart;

import java.util.List;

public interface ClipartSource {
    int getSize();

    boolean isLocked(int position);

    boolean isInstalled(int packId);

    List<Clipart> getCliparts();

    boolean isFavorite(int position);

    List<Integer> getIds();

    int getPosition(int id);
}

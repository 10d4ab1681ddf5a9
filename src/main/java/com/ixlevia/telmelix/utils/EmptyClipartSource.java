/*
 * ClipartSource that holds nothing: size 0, a fresh empty list from each list getter, and every id
 * reported as neither locked nor installed.
 */
package com.ixlevia.telmelix.utils;

import com.ixlevia.telmelix.data.Clipart;

import java.util.ArrayList;
import java.util.List;

public class EmptyClipartSource implements ClipartSource {
    @Override
    public int getSize() {
        return 0;
    }

    @Override
    public boolean isLocked(int clipartId) {
        return false;
    }

    @Override
    public boolean isInstalled(int stickerId) {
        return false;
    }

    @Override
    public List<Clipart> getCliparts() {
        return new ArrayList<>();
    }

    @Override
    public boolean isFavorite(int stickerId) {
        // With getSize fixed at 0, this is true only for negative ids.
        return stickerId < getSize();
    }

    @Override
    public List<Integer> getIds() {
        return new ArrayList<>();
    }

    @Override
    public int getPosition(int stickerId) {
        return 0;
    }
}

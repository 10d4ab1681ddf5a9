package com.ixlevia.telmelix.visual.colors;

import android.content.Context;

import com.ixlevia.telmelix.data.Miniature;
import com.ixlevia.telmelix.utils.GradientManager;

import app.adapter.MiniaturesAdapter;

import java.util.Vector;

/**
 * The gradient list of a background panel (miniature mode 15). With flags 0 the gradient groups
 * lead as tiles (the custom group only while custom gradients exist); flag 1 lists one group's
 * gradients after a back tile.
 */
public class ColorGradientAdapter extends MiniaturesAdapter {

    public ColorGradientAdapter(Context context, Vector<Miniature> gradients, int itemSize, int flags) {
        super(context, gradients, 15, itemSize, flags);
    }

    /** Whether the tile of the custom gradients (group 1000) leads the list. */
    public boolean hasCustomGradients() {
        for (int i = 0; i < getItemCount(); i++) {
            if (getItemId(i) == 1000) {
                return true;
            }
        }
        return false;
    }

    /** The position of the first gradient, after the leading tiles. */
    public int getDefaultPosition() {
        for (int i = 0; i < getItemCount(); i++) {
            if (GradientManager.isGradientId((int) getItemId(i))) {
                return i;
            }
        }
        return 0;
    }
}

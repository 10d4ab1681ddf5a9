/*
 * Describes a texture pack whose valid ids run from 0 to 38, with ids 30 to 38 bundled as
 * drawables and always available. getTextureResId finds an id's slot in getTextureIds and returns
 * the drawable at the same slot in getTextureResIds. The two arrays must therefore stay the same
 * length and order, and the id array must stay sorted for the binary search.
 */
package com.ixlevia.telmelix.utils;

import android.content.Context;

import com.ixlevia.telmelix.R;

import java.util.Arrays;

/**
 * Texture pack.
 */
public class TexturePack extends BaseTexturePack {
    @Override
    public boolean isValidTexture(int id) {
        return id >= 0 && id <= 38;
    }

    @Override
    public boolean isAvailable(int id) {
        return super.isAvailable(id) ||
                (id >= 30 && id <= 38);
    }

    @Override
    public int getMaxId() {
        return 38;
    }

    @Override
    public int getTextureResId(int id) {
        int pos = Arrays.binarySearch(getTextureIds(), id);
        // For example, id 33 sits at slot 3 and gives R.drawable.tex33, while an id missing from
        // the list gets a negative position and gives -1.
        return pos > -1 ? getTextureResIds()[pos] : -1;
    }

    @Override
    public int[] getTextureIds() {
        return new int[] {30, 31, 32, 33, 34, 35, 36, 37, 38};
    }

    @Override
    public String getTexturePath(Context context) {
        return context.getPackageName() + ":drawable/tex%1$s";
    }

    public int[] getTextureResIds() {
        return new int[] {
                R.drawable.tex30,
                R.drawable.tex31,
                R.drawable.tex32,
                R.drawable.tex33,
                R.drawable.tex34,
                R.drawable.tex35,
                R.drawable.tex36,
                R.drawable.tex37,
                R.drawable.tex38,
        };
    }
}

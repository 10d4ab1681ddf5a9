package com.ixlevia.telmelix.utils;

import android.content.Context;

/**
 * The textures bundled with the app: which ids it holds, the default ones, and how their drawable
 * resources are named.
 */
public interface TextureSource {
    boolean contains(int id);

    boolean isBuiltIn(int id);

    /**
     * The largest id that may be bundled; ids run from 0 up to it.
     */
    int getMaxId();

    int[] getDefaultIds();

    /**
     * A String.format pattern that gives a texture's drawable name ("package:type/name") from its
     * id.
     */
    String getResourcePattern(Context context);

    /**
     * The drawable resource id of a bundled texture, 0 when there is none.
     */
    int getResourceId(int id);
}

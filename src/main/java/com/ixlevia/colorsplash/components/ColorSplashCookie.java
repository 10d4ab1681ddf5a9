/*
 * Bundles a stroke history, a filter id and brush attributes into one serializable value. The
 * constructor keeps the given Vector and array themselves, not copies, so the getters return those
 * same objects and later edits by either side show through.
 */
package com.ixlevia.colorsplash.components;

import com.ixlevia.telmelix.data.cookies.ColorSplashPath;

import java.util.Objects;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Vector;

public class ColorSplashCookie implements Serializable {
    private static final long serialVersionUID = 532675005511387099L;

    private final Vector<ColorSplashPath> vector;
    private final float[] attrs;
    private int filterId;

    public ColorSplashCookie(Vector<ColorSplashPath> history, int currentFilterId, float[] brushAttrs) {
        vector = history;
        filterId = currentFilterId;
        attrs = brushAttrs;
    }

    public float[] getAttrs() {
        return attrs;
    }

    public int getFilterId() {
        return filterId;
    }

    public Vector<ColorSplashPath> getHistory() {
        return vector;
    }

    public void setFilterId(int filterId) {
        this.filterId = filterId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ColorSplashCookie that = (ColorSplashCookie) o;

        // The history is compared element by element and attrs by content, so cookies built from
        // equal but distinct arrays are equal.
        if (filterId != that.filterId) return false;
        if (!Objects.equals(vector, that.vector)) return false;
        return Arrays.equals(attrs, that.attrs);
    }

    @Override
    public int hashCode() {
        int result = vector != null ? vector.hashCode() : 0;
        // filterId can change and is part of the hash, so changing it on a cookie used as a hash
        // set entry or map key loses track of it.
        result = 31 * result + filterId;
        result = 31 * result + Arrays.hashCode(attrs);
        return result;
    }
}

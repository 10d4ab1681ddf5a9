/*
 * Immutable value holding a mirror effect's X and Y offsets and its SimpleMirrorTemplate, with
 * equality and hash over all three.
 */
package com.ixlevia.telmelix.data;

import com.ixlevia.telmelix.visual.components.SimpleMirrorTemplate;

import java.util.Objects;

import java.io.Serializable;

public class MirrorCookie implements Serializable {
    private static final long serialVersionUID = -6785912125250041957L;

    private final float offsetX;
    private final float offsetY;
    private final SimpleMirrorTemplate template;

    public MirrorCookie(float offsetX, float offsetY, SimpleMirrorTemplate template) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.template = template;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public SimpleMirrorTemplate getTemplate() {
        return template;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MirrorCookie that = (MirrorCookie) o;

        // Float.compare treats NaN as equal to itself and tells 0.0f from -0.0f, unlike ==.
        if (Float.compare(that.offsetX, offsetX) != 0) return false;
        if (Float.compare(that.offsetY, offsetY) != 0) return false;
        return Objects.equals(template, that.template);
    }

    @Override
    public int hashCode() {
        // -0.0f != +0.0f is false, so both zeros hash to 0 even though equals keeps them apart;
        // unequal objects may share a hash, so equal objects still always hash alike.
        int result = (offsetX != +0.0f ? Float.floatToIntBits(offsetX) : 0);
        result = 31 * result + (offsetY != +0.0f ? Float.floatToIntBits(offsetY) : 0);
        result = 31 * result + (template != null ? template.hashCode() : 0);
        return result;
    }
}

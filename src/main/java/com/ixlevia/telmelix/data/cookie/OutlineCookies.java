/*
 * Holds outline settings (width, distance, color) on top of the state copied from a
 * SolteRiaCookies. The copy constructor and cloneObject build new instances from these final
 * fields. equals and hashCode both combine the parent's result with the three fields, and equals
 * requires the exact same class.
 */
package com.ixlevia.telmelix.data.cookie;

import java.util.Objects;

public class OutlineCookies extends SolteRiaCookies {
    private final float width;
    private final float distance;
    private final int color;

    public OutlineCookies(OutlineCookies o) {
        // Passes distance before width to match the four-argument constructor's parameter order.
        this(o, o.distance, o.width, o.color);
    }

    public OutlineCookies(SolteRiaCookies cookies, float distance, float width, int color) {
        super(cookies);
        this.width = width;
        this.distance = distance;
        this.color = color;
    }

    @Override
    public OutlineCookies cloneObject() {
        return new OutlineCookies(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        // The getClass comparison means a subclass instance never equals an OutlineCookies.
        if (o == null || getClass() != o.getClass()) return false;

        if (!super.equals(o)) return false;

        OutlineCookies that = (OutlineCookies) o;

        // Float.compare treats NaN as equal to itself and 0.0 as different from -0.0.
        if (Float.compare(that.width, width) != 0) return false;
        if (Float.compare(that.distance, distance) != 0) return false;
        return color == that.color;
    }

    public int getColor() {
        return color;
    }

    public float getDistance() {
        return distance;
    }

    public float getWidth() {
        return width;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), width, distance, color);
    }
}

package com.ixlevia.telmelix.data;

import com.ixlevia.telmelix.data.cookies.CloneableCookie;
import com.ixlevia.telmelix.data.cookies.SvgCookies;

import java.io.Serializable;
import java.util.Vector;

/**
 * The smart effects of op 108: one SvgCookies a placed effect. Equal when the effects are, so the
 * screen can tell whether an edited operation changed.
 */
public class SmartEffectCookies implements CloneableCookie, Serializable {
    private static final long serialVersionUID = 1L;

    private final Vector<SvgCookies> svgCookies;

    public SmartEffectCookies(Vector<SvgCookies> svgCookies) {
        this.svgCookies = svgCookies;
    }

    public Vector<SvgCookies> getSvgCookies() {
        return svgCookies;
    }

    @Override
    public SmartEffectCookies cloneObject() {
        Vector<SvgCookies> copy = new Vector<>(svgCookies.size());
        for (SvgCookies cookie : svgCookies) {
            copy.add(cookie.cloneObject());
        }
        return new SmartEffectCookies(copy);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return svgCookies.equals(((SmartEffectCookies) o).svgCookies);
    }

    @Override
    public int hashCode() {
        return svgCookies.hashCode();
    }
}

package com.ixlevia.telmelix.data;

import com.ixlevia.telmelix.data.cookies.CloneableCookie;
import com.ixlevia.telmelix.data.cookies.SvgCookies;

import java.io.Serializable;

/**
 * A big decor (op 24): the decor sticker's cookies and the offset of the square cut along the
 * picture's long side, as a fraction of it.
 */
public class BigDecorCookie implements CloneableCookie, Serializable {
    private static final long serialVersionUID = 1L;

    private final SvgCookies decorCookie;
    private final float offset;

    public BigDecorCookie(SvgCookies decorCookie, float offset) {
        this.decorCookie = decorCookie;
        this.offset = offset;
    }

    public SvgCookies getDecorCookie() {
        return decorCookie;
    }

    public float getOffset() {
        return offset;
    }

    @Override
    public BigDecorCookie cloneObject() {
        return new BigDecorCookie(decorCookie.cloneObject(), offset);
    }
}

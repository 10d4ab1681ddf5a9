/*
 * Holds one sticker operation: its sticker cookies, a decor flag and an optional mask cookie, with
 * a deep copy and a check for animated stickers.
 */
package com.ixlevia.telmelix.data.cookies;


import java.io.Serializable;
import java.util.Vector;

public class StickerOperationCookie implements Serializable, CloneableCookie {
    private static final long serialVersionUID = 6544714259740949959L;
    private boolean isDecor;
    /**
     * Stored as passed to the constructor, without copying; hasAnimation and cloneObject iterate
     * it, so it must not be null when they run.
     */
    private Vector<SvgCookies> svgCookies;
    /**
     * Null until setMaskAlgorithmCookie is called; cloneObject copies it only when it is set.
     */
    private MaskAlgorithmCookie maskAlgorithmCookie;

    public StickerOperationCookie(Vector<SvgCookies> svgCookies, boolean isDecor) {
        this.isDecor = isDecor;
        this.svgCookies = svgCookies;
    }
    
    public boolean isDecor() {
        return isDecor;
    }
    
    public Vector<SvgCookies> getSvgCookies() {
        return svgCookies;
    }

    public MaskAlgorithmCookie getMaskAlgorithmCookie() {
        return maskAlgorithmCookie;
    }

    public void setMaskAlgorithmCookie(MaskAlgorithmCookie maskAlgorithmCookie) {
        this.maskAlgorithmCookie = maskAlgorithmCookie;
    }

    /**
     * Copies every sticker's cookies and the mask cookie, so the stored operation stays as it is.
     */
    @Override
    public StickerOperationCookie cloneObject() {
        final Vector<SvgCookies> cookies = new Vector<>();
        for (SvgCookies svgCookie : svgCookies) {
            cookies.add(svgCookie.cloneObject());
        }
        final StickerOperationCookie cookie = new StickerOperationCookie(cookies, isDecor);
        if (maskAlgorithmCookie != null) {
            cookie.maskAlgorithmCookie = (MaskAlgorithmCookie) maskAlgorithmCookie.cloneObject();
        }
        return cookie;
    }

    public boolean hasAnimation() {
        // Returns true at the first sticker that reports animation; an empty vector gives false.
        for (SvgCookies svgCookie : svgCookies) {
            if (svgCookie.hasAnimation()) {
                return true;
            }
        }

        return false;
    }
}

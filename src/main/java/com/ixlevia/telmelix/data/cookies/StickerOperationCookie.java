package com.ixlevia.telmelix.data.cookies;


import java.io.Serializable;
import java.util.Vector;

public class StickerOperationCookie implements Serializable {
    private static final long serialVersionUID = 6544714259740949959L;
    private boolean isDecor;
    private Vector<SvgCookies> svgCookies;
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
}

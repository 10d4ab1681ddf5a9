/*
 * Stand-in for the IAB Open Measurement SDK (com.iab.omid.library.yoc), which no registry serves:
 * the partner and the web view of an HTML ad session.
 */
package com.iab.omid.library.yoc.adsession;

import android.webkit.WebView;

public final class AdSessionContext {
    private final Partner partner;
    private final WebView webView;
    private final String customReferenceData;

    private AdSessionContext(Partner partner, WebView webView, String customReferenceData) {
        this.partner = partner;
        this.webView = webView;
        this.customReferenceData = customReferenceData;
    }

    public static AdSessionContext createHtmlAdSessionContext(Partner partner, WebView webView, String customReferenceData) {
        if (partner == null) {
            throw new IllegalArgumentException("Partner is null");
        }
        if (webView == null) {
            throw new IllegalArgumentException("WebView is null");
        }
        return new AdSessionContext(partner, webView, customReferenceData);
    }
}

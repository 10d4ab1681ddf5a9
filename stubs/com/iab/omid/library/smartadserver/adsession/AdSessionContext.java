/*
 * Stand-in for the IAB Open Measurement SDK (com.iab.omid.library.smartadserver), which no registry
 * serves. Sessions and events are kept in memory; nothing is measured or sent.
 */
package com.iab.omid.library.smartadserver.adsession;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

public final class AdSessionContext {
    private final Partner partner;
    private final WebView webView;
    private final String omidJsScript;
    private final List<VerificationScriptResource> verificationScriptResources;
    private final String customReferenceData;

    private AdSessionContext(Partner partner, WebView webView, String omidJsScript,
            List<VerificationScriptResource> verificationScriptResources, String customReferenceData) {
        this.partner = partner;
        this.webView = webView;
        this.omidJsScript = omidJsScript;
        this.verificationScriptResources = verificationScriptResources;
        this.customReferenceData = customReferenceData;
    }

    public static AdSessionContext createHtmlAdSessionContext(Partner partner, WebView webView, String customReferenceData) {
        if (partner == null || webView == null) {
            throw new IllegalArgumentException("Partner and web view must be given");
        }
        return new AdSessionContext(partner, webView, null, new ArrayList<>(), customReferenceData);
    }

    public static AdSessionContext createNativeAdSessionContext(Partner partner, String omidJsScript,
            List<VerificationScriptResource> verificationScriptResources, String customReferenceData) {
        if (partner == null || omidJsScript == null || verificationScriptResources == null) {
            throw new IllegalArgumentException("Partner, OM SDK script and verification scripts must be given");
        }
        return new AdSessionContext(partner, null, omidJsScript, new ArrayList<>(verificationScriptResources),
                customReferenceData);
    }
}

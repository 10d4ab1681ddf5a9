/*
 * Builds the Open Measurement ad session for an HTML ad shown in a WebView, which the base class
 * also receives. createSession pairs an HTML session context, bound to the partner and the WebView
 * with empty extra parameters, with a configuration for HTML display creatives whose impression
 * counts when rendering begins.
 */
package com.tappx.ads;

import android.webkit.WebView;

import com.iab.omid.library.tappx.adsession.AdSession;
import com.iab.omid.library.tappx.adsession.AdSessionConfiguration;
import com.iab.omid.library.tappx.adsession.AdSessionContext;
import com.iab.omid.library.tappx.adsession.CreativeType;
import com.iab.omid.library.tappx.adsession.ImpressionType;
import com.iab.omid.library.tappx.adsession.Owner;

/**
 * Specific session of WebView ads
 * It needs a webView to work
 */
public class HtmlOmidSession extends AdSessionBase {
    private final WebView webView;

    public HtmlOmidSession(OmidAdContext context, WebView webView) {
        super(context, webView);
        this.webView = webView;
    }

    @Override
    protected AdSession createSession() {
        AdSessionContext context = AdSessionContext.createHtmlAdSessionContext(
            OmidPartner.getPartner(),
            webView,
            "",
            ""
        );

        // The native side owns impressions and nothing owns media events, as this is a display
        // creative; the last flag leaves verification scripts unisolated.
        AdSessionConfiguration config = AdSessionConfiguration.createAdSessionConfiguration(
            CreativeType.HTML_DISPLAY,
            ImpressionType.BEGIN_TO_RENDER,
            Owner.NATIVE,
            Owner.NONE,
            false
        );

        return AdSession.createAdSession(config, context);
    }
}

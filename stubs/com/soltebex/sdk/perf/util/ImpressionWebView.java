/*
 * Stand-in for the MNG ad SDK (com.soltebex, renamed), whose internals no registry
 * serves: the web view that shows an ad's markup, with JavaScript on as ad markup needs.
 */
package com.soltebex.sdk.perf.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;

public class ImpressionWebView extends WebView {
    @SuppressLint("SetJavaScriptEnabled")
    public ImpressionWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }
}

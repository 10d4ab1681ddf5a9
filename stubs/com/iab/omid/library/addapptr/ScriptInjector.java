/*
 * Stand-in for the IAB Open Measurement SDK (com.iab.omid.library.addapptr), which no registry
 * serves. Sessions and events are kept in memory; nothing is measured or sent.
 */
package com.iab.omid.library.addapptr;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ScriptInjector {
    private static final Pattern HEAD_OR_HTML = Pattern.compile("<head[^>]*>|<html[^>]*>", Pattern.CASE_INSENSITIVE);

    private ScriptInjector() {
    }

    /** Puts the script in a script tag right after the head (or html) start tag, else in front. */
    public static String injectScriptContentIntoHtml(String script, String html) {
        String tag = "<script type=\"text/javascript\">" + script + "</script>";
        Matcher matcher = HEAD_OR_HTML.matcher(html);
        if (matcher.find()) {
            return html.substring(0, matcher.end()) + tag + html.substring(matcher.end());
        }
        return tag + html;
    }
}

/*
 * Stand-in for the IAB Open Measurement SDK (com.iab.omid.library.tappx), which no registry
 * serves. Sessions are kept in memory; nothing is measured or sent.
 */
package com.iab.omid.library.tappx.adsession;

public final class AdSession {
    private final AdSessionConfiguration configuration;
    private final AdSessionContext context;

    private AdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        this.configuration = configuration;
        this.context = context;
    }

    public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        return new AdSession(configuration, context);
    }
}

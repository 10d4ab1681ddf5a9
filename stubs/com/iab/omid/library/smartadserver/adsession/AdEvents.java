/*
 * Stand-in for the IAB Open Measurement SDK (com.iab.omid.library.smartadserver), which no registry
 * serves. Sessions and events are kept in memory; nothing is measured or sent.
 */
package com.iab.omid.library.smartadserver.adsession;

public final class AdEvents {
    private final AdSession session;
    private int impressions;

    private AdEvents(AdSession session) {
        this.session = session;
    }

    public static AdEvents createAdEvents(AdSession session) {
        if (session == null) {
            throw new IllegalArgumentException("Ad session is null");
        }
        return new AdEvents(session);
    }

    public void impressionOccurred() {
        if (!session.isStarted()) {
            throw new IllegalStateException("AdSession is not started");
        }
        impressions++;
    }
}

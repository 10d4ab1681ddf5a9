/*
 * Stand-in for the IAB Open Measurement SDK (com.iab.omid.library.feedad), which no registry
 * serves. Events are counted in memory; nothing is measured or sent.
 */
package com.iab.omid.library.feedad.adsession;

import com.iab.omid.library.feedad.adsession.media.VastProperties;

public final class AdEvents {
    private VastProperties loadedProperties;
    private int impressions;

    public void loaded(VastProperties properties) {
        loadedProperties = properties;
    }

    public void impressionOccurred() {
        impressions++;
    }
}

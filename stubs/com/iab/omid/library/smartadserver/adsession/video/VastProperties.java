/*
 * Stand-in for the IAB Open Measurement SDK (com.iab.omid.library.smartadserver), which no registry
 * serves. Sessions and events are kept in memory; nothing is measured or sent.
 * A video ad's VAST properties: where it may be skipped, whether it plays by itself and where it sits.
 */
package com.iab.omid.library.smartadserver.adsession.video;

public final class VastProperties {
    private final float skipOffset;
    private final boolean autoPlay;
    private final Position position;

    private VastProperties(float skipOffset, boolean autoPlay, Position position) {
        this.skipOffset = skipOffset;
        this.autoPlay = autoPlay;
        this.position = position;
    }

    public static VastProperties createVastPropertiesForSkippableVideo(float skipOffset, boolean autoPlay,
            Position position) {
        if (position == null) {
            throw new IllegalArgumentException("Position is null");
        }
        return new VastProperties(skipOffset, autoPlay, position);
    }

    @Override
    public String toString() {
        return "skipOffset=" + skipOffset + " autoPlay=" + autoPlay + " position=" + position;
    }
}

/*
 * Stand-in for the IAB Open Measurement SDK (com.iab.omid.library.feedad), which no registry
 * serves. Events are counted in memory; nothing is measured or sent.
 */
package com.iab.omid.library.feedad.adsession.media;

import java.util.ArrayList;
import java.util.List;

public final class MediaEvents {
    private final List<String> events = new ArrayList<>();

    public void start(float duration, float volume) {
        events.add("start " + duration + " " + volume);
    }

    public void firstQuartile() {
        events.add("firstQuartile");
    }

    public void midpoint() {
        events.add("midpoint");
    }

    public void thirdQuartile() {
        events.add("thirdQuartile");
    }

    public void complete() {
        events.add("complete");
    }

    public void skipped() {
        events.add("skipped");
    }

    public void pause() {
        events.add("pause");
    }

    public void resume() {
        events.add("resume");
    }

    public void volumeChange(float volume) {
        events.add("volumeChange " + volume);
    }

    public void adUserInteraction(InteractionType type) {
        events.add("adUserInteraction " + type);
    }
}

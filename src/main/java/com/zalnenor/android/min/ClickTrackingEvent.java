/*
 * Represents a click on an ad as a tracking event. It reuses the TrackingEvent fields and writes
 * the click type name onto the outgoing event builder. Its click URLs come from the click trackers
 * held by the EventTrackers source it was built with.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Models$NativeEvent;
import com.zalnenor.proto.Tags$GetNativeTagResponse;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class ClickTrackingEvent extends TrackingEvent {
    public final EventTrackers urlSource;

    public ClickTrackingEvent(String clicktrough, String id, Tags$GetNativeTagResponse tag, EventTrackers urlSource, BaseOptionsFragment2 vastError, int width, int height) {
        super(clicktrough, id, tag, vastError, width, height);
        this.urlSource = urlSource;
    }

    @Override
    public final void populate(Models$NativeEvent.Builder b) {
        super.populate(b);
        // Runs after super.populate, so the click type name replaces any type written by the base
        // fields.
        b.setType(EventNames.nameOf(EventType.click));
    }

    @Override
    public final EventType getType() {
        return EventType.click;
    }

    @Override
    public final Collection<String> getClickUrls() {
        // Looks up the click trackers and turns each one into its URL, keeping their order. An
        // empty list is the fallback when the lookup has nothing to map.
        return Preconditions2.mapOrDefault(urlSource.getTrackers().get(EventType.click), ClickTrackingEvent::getUrls, Collections.emptyList());
    }

    @Override
    public final String toString() {
        return ClickTrackingEvent.class.getSimpleName() + " clickthrough: " + this.clickThrough;
    }

    public static List<String> getUrls(List<Tracker> t) {
        return CollectionMapper.of(t).map(Tracker::getUrl).items;
    }
}

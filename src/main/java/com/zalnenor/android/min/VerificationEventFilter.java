/*
 * Wraps an event sink to drop blacklisted events when the tag turns on verification filtering. A
 * dropped event is not dispatched. If reporting is sampled and both ids are known, a
 * VerificationEvent naming the dropped type goes to the side sink. Every other event, and all
 * close and attach calls, go to the delegate.
 */
package com.zalnenor.android.min;

import android.view.View;

import com.zalnenor.proto.Tags$GetNativeTagResponse;

public final class VerificationEventFilter implements EventSink {
    public final EventSink delegate;
    public final Tags$GetNativeTagResponse tag;
    public final Consumer2<ColorUtils> sink;

    public VerificationEventFilter(EventDispatcher delegate, Tags$GetNativeTagResponse tag, ListenerRegistry sink) {
        this.delegate = delegate;
        this.tag = tag;
        this.sink = sink;
    }

    @Override
    public final void close() {
        this.delegate.close();
    }

    @Override
    public final void attach(View view) {
        this.delegate.attach(view);
    }

    @Override
    public final void dispatch(ColorUtils event) {
        // An event's type is matched by its enum name against the blacklist. Events with a null
        // type always pass through.
        if (tag.getTag().getVerificationFilterEvents() && event.getType() != null && tag.getTag().getConfig().getVastEventBlacklistList().contains(event.getType().name())) {
            // When sampling is off or an id is missing, the dropped event leaves no trace.
            if (tag.getReportingShouldSample() && event.getRequestId() != null && event.getSessionId() != null) {
                sink.accept(new VerificationEvent(event.getRequestId(), event.getSessionId(), tag, event.getType()));
            }
        } else {
            delegate.dispatch(event);
        }
    }
}

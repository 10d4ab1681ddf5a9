/*
 * Adapts logging sinks to a Consumer: each object passed to accept is cast to a Logger2.Sink and
 * attached to the stored application and activity through PSApplication.attachLogSink.
 */
package com.ixlevia.telmelix.core;

import android.app.Activity;

import java.util.function.Consumer;

import logging.Logger2;

public final class ActivityLogConsumer implements Consumer {
    public final PSApplication application;
    public final Activity activity;

    public ActivityLogConsumer(PSApplication application, Activity activity) {
        this.application = application;
        this.activity = activity;
    }

    @Override
    public final void accept(Object obj) {
        PSApplication.attachLogSink(application, activity, (Logger2.Sink) obj);
    }
}

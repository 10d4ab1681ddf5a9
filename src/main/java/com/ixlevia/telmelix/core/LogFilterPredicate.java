/*
 * Lets a Predicate filter logging sinks: it keeps each sink that PSApplication.isLogSinkEnabled
 * accepts, and a non-sink object fails the cast.
 */
package com.ixlevia.telmelix.core;

import java.util.function.Predicate;

import logging.Logger2;

public final class LogFilterPredicate implements Predicate {
    @Override
    public final boolean test(Object obj) {
        return PSApplication.isLogSinkEnabled((Logger2.Sink) obj);
    }
}

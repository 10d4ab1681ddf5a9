/*
 * Declares the event-logging contract that FlurryTracker and PureAnalytics implement: simple,
 * parameterised and nested events, each with an immediate flag, plus Delayed variants that
 * StatsDefaults maps onto the same calls with the flag false.
 */
package com.ixlevia.telmelix.utils.stats;

import java.util.Map;

/**
 * Interface to handle feed of events for logging or statistics etc.
 */

public interface AnalyticsTracker {
    void logEventDelayed(String props);

    void logNestedEvent(String props, String nest, Map<String, String> nested, boolean immediate);

    void logEventWithParams(String props, Map<String, String> params, boolean immediate);

    void init();

    void logSimpleEvent(String props, boolean immediate);

    void logNestedEventDelayed(String props, String nest, Map<String, String> nested);

    void logEventWithParamsDelayed(String props, Map<String, String> params);
}

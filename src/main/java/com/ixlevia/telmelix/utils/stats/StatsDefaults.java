/*
 * Supplies the shared bodies of the Delayed tracker methods. Each one forwards to the matching
 * AnalyticsTracker method on the given instance with the immediate flag set to false, so the
 * implementation decides how to batch or send.
 */
package com.ixlevia.telmelix.utils.stats;

import java.util.Map;

/**
 * Common defaults for AnalyticsTracker implementations.
 *
 */

public final class StatsDefaults {

	public static void logEventDelayed(final AnalyticsTracker instance,
									   final String props) {
		instance.logSimpleEvent(props, false);
	}

	public static void logNestedEventDelayed(final AnalyticsTracker instance,
											 final String props, final String nest, final Map nested) {
		instance.logNestedEvent(props, nest, nested, false);
	}

	public static void logEventWithParamsDelayed(
			final AnalyticsTracker instance, final String props,
			final Map params) {
		instance.logEventWithParams(props, params, false);
	}
}

/*
 * Sends events to Flurry, opening and closing a Flurry session around each single logEvent call.
 * Nothing is logged until init has built the agent and set the shared static flag, and any
 * exception while logging is swallowed. Nested events become parameter events whose name joins the
 * event name and the nest. Every Delayed method goes through StatsDefaults back into the immediate
 * methods, and the immediate flag has no effect here.
 */
package com.ixlevia.telmelix.utils.stats;

import android.text.TextUtils;

import com.flurry.android.FlurryAgent;
import com.ixlevia.telmelix.core.PSApplication;

import java.util.Map;

/**
 * Statistics and event logging implementation via Flurry
 */

public class FlurryTracker implements AnalyticsTracker {

	/**
	 * Static, so one init call enables logging for every instance.
	 */
	private static boolean initialized = false;

	@Override
	public void logEventDelayed(String props) {
		StatsDefaults.logEventDelayed(this, props);
	}

	@Override
	public void logNestedEvent(String props, String nest, Map<String, String> nested, boolean immediate) {
		// For example "open" with nest "menu" becomes "open : menu"; an empty or null nest leaves
		// the name unchanged.
		String nest2 = !TextUtils.isEmpty(nest) ? props + " : " + nest : props;
		logEventWithParamsDelayed(nest2, nested);
	}

	@Override
	public void logEventWithParams(String props, Map<String, String> params, boolean immediate) {
		if (!initialized) return;
		try {
			FlurryAgent.onStartSession(PSApplication.getContext());
			FlurryAgent.logEvent(props, params);
			FlurryAgent.onEndSession(PSApplication.getContext());
		} catch (Exception ignored) {
		}

	}

	@Override
	public void init() {
		new FlurryAgent.Builder()
				.withCaptureUncaughtExceptions(true)
				.withContinueSessionMillis(60000)
				.withLogEnabled(false)
				.build(PSApplication.getContext(), "YOUR_FLURRY_API_KEY");
		initialized = true;
	}

	@Override
	public void logSimpleEvent(String props, boolean immediate) {
		if (!initialized) return;
		try {
			FlurryAgent.onStartSession(PSApplication.getContext());
			FlurryAgent.logEvent(props);
			FlurryAgent.onEndSession(PSApplication.getContext());
		} catch (Exception ignored) {
		}
	}

	@Override
	public void logNestedEventDelayed(String props, String nest, Map nested) {
		StatsDefaults.logNestedEventDelayed(this, props, nest, nested);
	}

	@Override
	public void logEventWithParamsDelayed(String props, Map params) {
		StatsDefaults.logEventWithParamsDelayed(this, props, params);
	}
}

/*
 * Activity callbacks whose begin and end hooks ignore their arguments and do nothing.
 */
package com.ixlevia.telmelix.utils;

import android.app.Activity;

public class NoOpActivityCallbacks extends ActivityCallbacks {
	@Override
	public void onActivityBegin(Activity activity, int id) {
	}

	@Override
	public void onActivityEnd(Activity activity, int id) {
	}
}

/*
 * Receives integer progress updates and reports readiness.
 */
package com.ixlevia.telmelix.visual.components;

public interface ProgressListener {
	void setProgress(int progress);
	boolean isReady();
}

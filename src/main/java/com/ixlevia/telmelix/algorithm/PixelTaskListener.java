/*
 * Callbacks a pixel task reports to: finished pixels, a failure, or a message.
 */
package com.ixlevia.telmelix.algorithm;

public interface PixelTaskListener {

	public void onPixelsReady(int[] pixels, int width, int height);

	public void onError(Throwable t);
	
	public void onMessage(String message);
	
}

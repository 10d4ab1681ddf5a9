/*
 * Draws several text layers onto one pixel buffer, one after another. run renders the first
 * TextCookie with a TextRenderer whose listener is a ChainedCallback. When a layer's pixels are
 * ready, that callback starts a renderer for the next cookie on those pixels, and after the last
 * index it forwards them to the original listener. Errors and messages pass straight through, and
 * an animated cookie returns the input untouched.
 */
package com.ixlevia.telmelix.algorithm;

import com.ixlevia.telmelix.data.MultiTextCookie;
import com.ixlevia.telmelix.data.TextCookie;

public class MultiTextAlgorithm extends ImagePixelTask {
	private MultiTextCookie cookie;

	public MultiTextAlgorithm(int[] pixels, PixelTaskListener listener, int width, int height, MultiTextCookie textCookie) {
		super(pixels, listener, width, height);
		cookie = textCookie;
	}

	@Override
	public void run() {
		if (cookie.hasAnimation()) {
			listener.onPixelsReady(sourcePixels, width, height);
			return; 
		}
		
		// With a mask cookie, a copy of the untouched pixels is kept in resultPixels before text
		// is drawn into sourcePixels. The array is reused when its length already matches.
		if (cookie.getMaskAlgorithmCookie() != null) {
			if (resultPixels == null || resultPixels.length != sourcePixels.length) {
				resultPixels = new int[sourcePixels.length];
			}
			System.arraycopy(sourcePixels, 0, resultPixels, 0, sourcePixels.length);
		}
		
		ChainedCallback callback = new ChainedCallback(cookie, 0, listener);
		// The cookie list must have at least one entry, since get(0) throws on an empty list.
		TextCookie cookie = this.cookie.getTextCookieList().get(0);
		TextRenderer textRenderer = new TextRenderer(sourcePixels, callback, width, height, cookie);
		textRenderer.run();
	}

	static class ChainedCallback implements PixelTaskListener {
		private final MultiTextCookie cookie;
		private final int index;
		private final PixelTaskListener next;

		ChainedCallback(MultiTextCookie cookie, int index, PixelTaskListener next) {
			this.cookie = cookie;
			this.index = index;
			this.next = next;
		}

		@Override
		public void onError(Throwable t) {
			if (next != null) {
				next.onError(t);
			}
		}

		@Override
		public void onPixelsReady(int[] pixels, int width, int height) {
			// With three cookies, index 0 starts cookie 1, index 1 starts cookie 2, and index 2
			// forwards the final pixels.
			if (index == cookie.getTextCookieList().size() - 1) {
				if (next != null) {
					next.onPixelsReady(pixels, width, height);
				}
			} else {
				ChainedCallback callback = new ChainedCallback(cookie, index + 1, next);
				TextCookie cookie = this.cookie.getTextCookieList().get(index + 1);
				TextRenderer textRenderer = new TextRenderer(pixels, callback, width, height, cookie);
				textRenderer.run();
			}	
		}

		@Override
		public void onMessage(String message) {
			if (next != null) {
				next.onMessage(message);
			}
		}		
	}
}

/*
 * Applies a red-eye correction effect in place on sourcePixels for each stored eye marker, then
 * reports the array to the listener once.
 */
package com.ixlevia.telmelix.algorithm;

import com.ixlevia.telmelix.data.RedEyeCookie;

import java.util.ArrayList;

import logging.Logger2;

public class RedEyeAlgorithm extends ImagePixelTask {
	private ArrayList<RedEyeCookie> cookies;
	
	public RedEyeAlgorithm(int[] sourcePixels, PixelTaskListener listener, int width, int height, ArrayList<RedEyeCookie> cookies) {
		super(sourcePixels, listener, width, height);
		this.cookies = cookies;
	}

	@Override
	public void run() {
		try {
			for (RedEyeCookie cookie : cookies) {
		        // Markers that were detected but not yet fixed are skipped; all others are
		        // processed.
		        if (!cookie.isFixed() && cookie.isEyeDetected()) {
		        	continue;
		        }
		        float[] params = cookie.getParams();

		        float eyeX =  params[0];
		        float eyeY =  params[1];
		        float eyeRadius = params[2];
		        float blurRadius = params[3];

		    	float headXScale = params[4];
		    	float headYScale = params[5];
		        
		        // Params are in a head-sized space. For example, a head width of 500 on a 2000
		        // pixel image gives scale 4, so an eye at x 100 lands at 400.
		        float scaleX = (width / headXScale);
		        float scaleY = (height / headYScale);
		        
		        int[] data = sourcePixels;

		        float[] toSend = {eyeX * scaleX, eyeY * scaleY, eyeRadius * scaleX, blurRadius * scaleY};
		        new EffectAlgorithm(data, null, width, height, -103, toSend).run();
		    }
		
		    if (listener != null) {
		    	listener.onPixelsReady(sourcePixels, width, height);
		    }
		} 
		catch (Throwable e) {
			Logger2.e(e, "::::tune algorithm error: ");
			if (listener != null) {
		    	listener.onError(e);
		    }
		}
	}
}

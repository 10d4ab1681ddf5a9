/*
 * TextureView that listens to its own SurfaceTexture and forwards each event (available, size
 * changed, destroyed) to every registered RenderSurfaceListener in registration order, then
 * records the surface size. It is set non-opaque so whatever lies behind it shows through pixels
 * it does not draw. onLayout may shift the bounds passed to the superclass when an aspect ratio is
 * set.
 */
package com.ixlevia.clipstudio.ui.views.clip;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

import java.util.ArrayList;
import java.util.List;

public class RenderTextureView extends TextureView implements TextureView.SurfaceTextureListener {

	public interface RenderSurfaceListener {
		void onSurfaceAvailable(RenderTextureView rtv, int width, int height);
		void onSurfaceSizeChanged(RenderTextureView rtv, int width, int height);
		void onSurfaceDestroyed(RenderTextureView rtv);
	}

	private List<RenderSurfaceListener> listeners;
	
	private int surfaceWidth, surfaceHeight;

	/**
	 * -1 means no ratio; onLayout then passes its bounds through unchanged.
	 */
	private float aspectRatio = -1F;

	public RenderTextureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		listeners = new ArrayList<>();
		initView(context);
	}

	public RenderTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		listeners = new ArrayList<>();
		initView(context);
	}
	
	private void initView(Context context) {
		setSurfaceTextureListener(this);
		setOpaque(false);
	}

	/**
	 * Null is ignored; the same listener added twice is stored twice and then receives each event
	 * twice.
	 */
	public void addListener(RenderSurfaceListener listener) {
		if (listener == null) {
			return;
		}
		
		listeners.add(listener);
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (aspectRatio != -1) {
			int width = right - left;
			int height = bottom - top;

			if (((float) width) / height > aspectRatio) {
				left = (int) ((width - bottom + top) * aspectRatio * 0.5F);
				right = left + width;
			} else {
				top = (int) ((height - right + left) * 0.5F / aspectRatio);
				bottom = top + height;
			}
		}

		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		// Listeners run before surfaceWidth and surfaceHeight are updated, so during the callback
		// those fields still hold the previous size.
		for (RenderSurfaceListener listener: listeners) {
			listener.onSurfaceAvailable(this, width, height);
		}
		
		this.surfaceWidth = width;
		this.surfaceHeight = height;
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture rtv) {
		for (RenderSurfaceListener listener: listeners) {
			listener.onSurfaceDestroyed(this);
		}
		
		// Returning false tells TextureView not to release the SurfaceTexture itself, leaving the
		// call to SurfaceTexture.release() to other code.
		return false;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		for (RenderSurfaceListener listener: listeners) {
			listener.onSurfaceSizeChanged(this, width, height);
		}
		
		this.surfaceWidth = width;
		this.surfaceHeight = height;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {}

}

/*
 * Keeps the editable mask for this layer in staticMaskBitmap and its canvas staticMaskCanvas,
 * which serve as both the drawing target and the undo history bitmap. Masks are loaded from file
 * at that bitmap's size, turned from a grey JPEG mask into alpha through NDKBridge, and saved to
 * cache on request. Brush strokes are drawn straight into the mask canvas, mapped from view space
 * through the layer's flip, offset and scale. Segmentation results are merged in through
 * onMaskReady, which honours the same flip.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.ixlevia.telmelix.algorithm.MaskRenderer;
import com.ixlevia.telmelix.algorithm.NDKBridge;
import com.ixlevia.telmelix.data.MCBrush;
import com.ixlevia.telmelix.data.PhotoPath;
import com.ixlevia.telmelix.utils.BitmapLoader;
import logging.Logger2;

public class MainOperationsPhotoView extends BaseLayersPhotoView {
	public MainOperationsPhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(); 
	}

	public MainOperationsPhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	@Override 
	protected Bitmap loadMaskBitmap(PhotoPath maskPath, Bitmap reuseBitmap, boolean setJPEGMaskToAlphaMask) {
		Bitmap maskBitmap = null;
        try {
        	// The load size follows the current mask bitmap when there is one, else maskWidth and
        	// maskHeight, so a reloaded mask matches the one being edited.
        	final int sw = staticMaskBitmap != null ? staticMaskBitmap.getWidth() : maskWidth;
        	final int sh = staticMaskBitmap != null ? staticMaskBitmap.getHeight() : maskHeight;

        	maskBitmap = BitmapLoader.loadFittedBitmapInto(maskPath, 0, sw, sh, true, reuseBitmap);
        	// If loading into reuseBitmap gives nothing, a fresh bitmap is loaded instead; with no
        	// reuse bitmap a null result stands and null is returned.
        	if (maskBitmap == null && reuseBitmap != null) {
        		maskBitmap = BitmapLoader.loadFittedBitmap(maskPath, 0, sw, sh, true);
        	}

        	if (maskBitmap != null) {
            	int w = maskBitmap.getWidth();
            	int h = maskBitmap.getHeight();
            	// The flag is passed negated. The same getMaskPixelsFor(w, h) array goes to the
            	// native conversion and is then written back, so the bitmap ends up holding that
            	// array's contents.
            	new NDKBridge().setJPEGMaskToAlphaMask(maskBitmap, getMaskPixelsFor(w, h), w, h, !setJPEGMaskToAlphaMask);
    			maskBitmap.setHasAlpha(true);
            	maskBitmap.setPixels(getMaskPixelsFor(w, h), 0, w, 0, 0, w, h);
        	}
		} catch (Exception e) {
			// Any load failure is logged and reported as null rather than thrown.
			Logger2.logError(e, "::::Error load from file: ");
			return null;
		} 
		return maskBitmap;
	}
	
	@Override
	protected String saveMaskToFile(String sessionID) {
		// There is nothing to save before a mask exists; null tells the caller no file was
		// written.
		if (staticMaskBitmap == null) {
			return null;
		}
		return MaskRenderer.saveMaskToCache(getContext(), staticMaskBitmap, sessionID, true);
	}
	
	@Override
	protected void resetHistoryCanvas() {		
		// Detaches the old bitmap before building a canvas on the current staticMaskBitmap, so
		// later strokes land in the bitmap that history just restored.
		staticMaskCanvas.setBitmap(null);
		staticMaskCanvas = new Canvas(staticMaskBitmap);
	}

	@Override
	protected void setCurrentBitmapForHistory(Bitmap bitmap) {
		// A history restore swaps in the bitmap itself, so the canvas must be rebuilt right after.
		staticMaskBitmap = bitmap;	
		resetHistoryCanvas();
	}

	@Override
	protected Bitmap getCurrentBitmapForHistory() {
		return staticMaskBitmap;
	}

	@Override
	protected Canvas getDotPaintCanvas() {
		return staticMaskCanvas;
	}
	
	/**
	 * Runs at the end of construction; subclasses with their own set-up (and starting mode) override it.
	 */
	protected void initialize() {
		setMode(Mode.MODE_SCALE);
	}
	
	@Override
	protected boolean isStaticMaskSupported() {
		return true;
	}
	
	@Override
	protected void applyStroke() {
		// Draws the pending stroke into the mask. The rect argument is null, and this override
		// never reads it.
		drawMaskLayers(staticMaskBitmap, staticMaskCanvas, null, strokePath, brush);
	}
	
	@Override
	protected void setFilterLayerPixelsPlaceholder(int[] colors) {
    	LayerTransform mt = maskTransform;
		// Colors are merged in unflipped space: the mask is mirrored into resultBitmap, merged
		// there, then mirrored back. Mirroring twice about the centre restores the original
		// orientation.
		if (mt.flipH || mt.flipV) {
	    	Matrix m = new Matrix();    	
	    	m.preScale(mt.flipH ? -1 : 1, mt.flipV ? -1 : 1, staticMaskBitmap.getWidth() / 2f, staticMaskBitmap.getHeight() / 2f);
			
			resultBitmap.eraseColor(Color.TRANSPARENT);
			resultCanvas.drawBitmap(staticMaskBitmap, m, filterLayerPaint);
				
			// Inversion follows the newest undo entry, so undoHistory must not be empty when this
			// runs.
			new NDKBridge().mergeSegmentationMaskWithAlphaMask(null, resultBitmap, colors, !undoHistory.lastElement().isInverted(), null);
				
			staticMaskBitmap.eraseColor(Color.TRANSPARENT);
			staticMaskCanvas.drawBitmap(resultBitmap, m, filterLayerPaint);
		} else {
			new NDKBridge().mergeSegmentationMaskWithAlphaMask(null, staticMaskBitmap, colors, !undoHistory.lastElement().isInverted(), null);
		}
	}

	@Override
	protected void drawMaskLayers(Bitmap staticMaskBitmap, Canvas maskCanvas, Rect staticMaskRect, Path strokePath, MCBrush brush) {
		if (maskCanvas != null) {
			if (!strokePath.isEmpty()) {
				// Clears the inherited maskBitmap field, not the bitmap passed in.
				maskBitmap.eraseColor(Color.TRANSPARENT);
				
		    	// get scale
		    	float[] v = new float[9];
		    	staticMaskMatrix.getValues(v);
		    	// Absolute values are used because mirroring is applied separately by the canvas
		    	// flip below.
		    	float sX = Math.abs(v[Matrix.MSCALE_X]);
		    	float sY = Math.abs(v[Matrix.MSCALE_Y]);
	
		    	maskCanvas.save();

	    		// mirror canvas for flipped layers
	    		LayerTransform mt = maskTransform;
		    	maskCanvas.scale(mt.flipH ? -1 : 1, mt.flipV ? -1 : 1, maskCanvas.getWidth() >> 1, maskCanvas.getHeight() >> 1);
		    	
		    	// Maps view coordinates into mask coordinates before the flip: a point p becomes p
		    	// / s - offset / s. For example, sX 2, offsetX 100 and path x 300 give 300 / 2 -
		    	// 50 = 100.
		    	float dX = -mt.offsetX / sX;
				float dY = -mt.offsetY / sY;
				
				// apply translate
				maskCanvas.translate(dX, dY);
		    	
				// apply scale
				maskCanvas.scale(1 / sX, 1 / sY);

				maskCanvas.drawPath(strokePath, brush.getPathPaint());
				
				// Undoes the flip, translate and scale so the mask canvas stays untransformed for
				// other drawing.
				maskCanvas.restore();
			}
		}
	}
}

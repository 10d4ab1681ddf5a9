/*
 * Shows a bitmap zoomed and panned according to a shared ZoomState, with an optional rotation
 * applied to a working copy of the image. setImage keeps the source bitmap and builds a same-sized
 * ARGB_8888 display bitmap, and setAngle refills that display bitmap from the source pixels. Each
 * onDraw rebuilds a source-to-destination matrix from the ZoomState and the AspectQuotient, then
 * writes the resulting on-screen rectangle back into the ZoomState. The view observes its
 * ZoomState and repaints on any change to it.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.algorithm.EffectAlgorithm;
import com.ixlevia.telmelix.algorithm.NoOpAlgorithmListener;
import com.ixlevia.telmelix.data.ZoomState;

import java.util.Observable;
import java.util.Observer;

public class ImageZoomView extends View implements Observer {
    protected ZoomState zoomState;
    
    /**
     * Unrotated image; setAngle reads its pixels from here, so successive angles do not pile up on
     * each other.
     */
    protected Bitmap sourceBitmap;
	/**
	 * What is actually drawn: the source after the current angle is applied, always the same size
	 * as the source.
	 */
	protected Bitmap displayBitmap;
	/**
	 * Scratch buffer of width * height ARGB values, sized by setImage; setAngle needs it allocated
	 * before it runs.
	 */
	protected int[] pixels;
	
	/**
	 * Visible part of the bitmap in bitmap pixels, recomputed on every updateMatrix.
	 */
	protected final RectF rectSrc = new RectF();
    /**
     * Where that visible part lands on screen in view pixels, inset by the margin and shrunk
     * wherever the image does not cover the view.
     */
    protected final RectF rectDst = new RectF();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    protected final AspectQuotient aspectQuotient = new AspectQuotient();
    /**
     * Ratio of the source rectangle's aspect to the destination's, inverted when the destination
     * is not wider than tall; 1 when both have the same aspect.
     */
    public float aspectScale = 1.0f;
    protected int marginWidth;
    private float angle = 0.0f;
    private Matrix matrix = new Matrix();
    
    public ImageZoomView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // Half the dimension goes on each side, so the two margins on an axis together equal the
        // dimension.
        marginWidth = (int) (getResources().getDimension(R.dimen.zoom_margin_width) / 2);
    }
    
    /**
     * Requires displayBitmap and zoomState to be set. The source window is centred on the pan
     * point, a fraction of the bitmap size, and spans w / zoomX bitmap pixels; e.g. a 1000 px wide
     * bitmap, w = 500 and a factor of 2 give zoomX = 1, so panX = 0.5 shows columns 250 to 750.
     */
    public void updateMatrix() {
        float targetAspectQuotient = aspectQuotient.get();
        
        float w = getWidth() - 2 * marginWidth;
        float h = getHeight() - 2 * marginWidth;

        float bitmapWidth = displayBitmap.getWidth();
        float bitmapHeight = displayBitmap.getHeight();
        
        float panX = zoomState.getPanX();
        float panY = zoomState.getPanY();
        float zoomX = zoomState.getZoomIn(targetAspectQuotient) * w / bitmapWidth;
        float zoomY = zoomState.getZoomOut(targetAspectQuotient) * h / bitmapHeight;

        RectF rectSrc = this.rectSrc;
        rectSrc.left = panX * bitmapWidth - w / (zoomX * 2.0f);
        rectSrc.top = panY * bitmapHeight - h / (zoomY * 2.0f);
        rectSrc.right = rectSrc.left + w / zoomX;
        rectSrc.bottom = rectSrc.top + h / zoomY;

        RectF rectDst = this.rectDst;
        rectDst.left = marginWidth;
        rectDst.top = marginWidth;
        rectDst.right = getWidth() - marginWidth;
        rectDst.bottom = getHeight() - marginWidth;

        // Where the window runs past a bitmap edge it is clipped, and the destination edge moves
        // inward by the clipped amount times the zoom, so the image is not stretched; e.g. left =
        // -50 at zoomX = 2 moves the destination's left edge 100 px right.
        if (rectSrc.left < 0) {
            rectDst.left += -(rectSrc.left * zoomX);
            rectSrc.left = 0;
        }

        if (rectSrc.right > bitmapWidth) {
            rectDst.right -= (rectSrc.right - bitmapWidth) * zoomX;
            rectSrc.right = bitmapWidth;
        }

        if (rectSrc.top < 0) {
            rectDst.top += -(rectSrc.top * zoomY);
            rectSrc.top = 0;
        }

        if (rectSrc.bottom > bitmapHeight) {
            rectDst.bottom -= (rectSrc.bottom - bitmapHeight) * zoomY;
            rectSrc.bottom = bitmapHeight;
        }
        
        // Writes the clipped on-screen rectangle, its size and its top-left corner into the
        // ZoomState.
        zoomState.setWH(rectDst.width(), rectDst.height());
        zoomState.setOffset(rectDst.left, rectDst.top);
        zoomState.setDefaultRect(rectDst.left, rectDst.top, rectDst.right, rectDst.bottom);
        
        if (rectDst.width() > rectDst.height()) {
        	aspectScale = (rectSrc.width() * rectDst.height()) / (rectSrc.height() * rectDst.width());
        } else {
        	aspectScale = (rectSrc.height() * rectDst.width()) / (rectSrc.width() * rectDst.height()); 
        }
        
        // FILL maps the clipped source exactly onto the clipped destination, scaling each axis on
        // its own.
        matrix.reset();
        matrix.setRectToRect(rectSrc, rectDst, Matrix.ScaleToFit.FILL);
    }
    
    @Override
    protected void onDraw(final Canvas canvas) {
        if (displayBitmap != null && zoomState != null) {
        	// The matrix is rebuilt on every draw, so a pan or zoom change needs only an
        	// invalidate.
        	updateMatrix();
        	if (displayBitmap.isRecycled()) {
        		return;
        	}

        	canvas.drawBitmap(displayBitmap, matrix, paint);        	       	
        }
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // No aspect quotient can be computed before an image exists; setImage computes one at that
        // point.
        if (displayBitmap == null) {
            return;
        }

        /**
         * Aspect quotient for destination
         */
        int dstWidth = right - left;
        int dstHeight = bottom - top;
        
        // Uses the full view size, not the size inside the margins that updateMatrix works with.
        aspectQuotient.updateAspectQuotient(dstWidth, dstHeight, displayBitmap.getWidth(), displayBitmap.getHeight());
        aspectQuotient.notifyObservers();
    }
    
    public void setAngle(final Float angle) {
    	// Without a source image there is nothing to rotate, and the angle is not stored either.
    	if (sourceBitmap == null) {
    		return;
    	}
    	
    	this.angle = angle;
    	// Refills the buffer from the unrotated source each time, so every angle is applied to the
    	// original image.
    	sourceBitmap.getPixels(this.pixels, 0, sourceBitmap.getWidth(), 0, 0,
	            sourceBitmap.getWidth(), sourceBitmap.getHeight());
    	
    	// A zero angle needs no processing: the source pixels are copied straight into the display
    	// bitmap.
    	if (angle == 0) {
    		displayBitmap.setPixels(this.pixels, 0, displayBitmap.getWidth(), 0, 0,
    	            displayBitmap.getWidth(), displayBitmap.getHeight());
    	} else {
	    	// The algorithm receives the angle as its only float parameter and hands its result to
	    	// the listener, which writes it into displayBitmap.
	    	EffectAlgorithm algo = new EffectAlgorithm(this.pixels, new NoOpAlgorithmListener() {
	            @Override
	            public void onPixelsReady(int[] pixels, int width, int height) {
	            	displayBitmap.setPixels(pixels, 0, displayBitmap.getWidth(), 0, 0,
	        	            displayBitmap.getWidth(), displayBitmap.getHeight());
	            }
	        }, displayBitmap.getWidth(), displayBitmap.getHeight(), -100, new float[] {this.angle});
	    	algo.run();
    	}
    	this.invalidate();
    }
    
    /**
     * Replaces the image: allocates the buffer and a new display bitmap at the image's size, then
     * reapplies the current angle so a rotation set earlier carries over.
     */
    public void setImage(Bitmap image) {
   		sourceBitmap = image;
   		pixels = new int[image.getWidth() * sourceBitmap.getHeight()];
	    sourceBitmap.getPixels(this.pixels, 0, sourceBitmap.getWidth(), 0, 0,
	            sourceBitmap.getWidth(), sourceBitmap.getHeight());

   		displayBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);	   		
   		    	   	   
   		setAngle(angle);
   		
	   	// Uses the current view size, which is 0 before the first layout; onLayout recomputes the
	   	// quotient once the view has been laid out.
	   	aspectQuotient.updateAspectQuotient(getWidth(), getHeight(), displayBitmap.getWidth(), displayBitmap.getHeight());
	    aspectQuotient.notifyObservers();
	    
	    // updateMatrix cannot run without a ZoomState; onDraw runs it once one is set.
	    if (zoomState != null) {
	        updateMatrix();
	    }
	
	    invalidate();
    }
    
    /**
     * Copies the values into the existing rectangle and ignores null; the next updateMatrix, run
     * on every onDraw, overwrites them.
     */
    public void setRectDst(RectF rect) {
    	if (rect == null) {
    		return;
    	}
    	
    	rectDst.left = rect.left;
    	rectDst.top = rect.top;
    	rectDst.right = rect.right;
    	rectDst.bottom = rect.bottom;
    }
    
    public void setRectSrc(RectF rect) {
    	if (rect == null) {
    		return;
    	}
    	
    	rectSrc.left = rect.left;
    	rectSrc.top = rect.top;
    	rectSrc.right = rect.right;
    	rectSrc.bottom = rect.bottom;
    }
    
    /**
     * Stops observing the previous state first, so its later changes no longer repaint this view.
     */
    public void setZoomState(final ZoomState zoomState) {
        if (this.zoomState != null) {
        	this.zoomState.deleteObserver(this);
        }
        this.zoomState = zoomState;
        this.zoomState.addObserver(this);
        invalidate();
    }

    @Override
    public void update(final Observable observable, final Object data) {
        invalidate();
    }

	public AspectQuotient getAspectQuotient() {
		return aspectQuotient;
	}
	
	public float getMarginWidth() {
		return marginWidth;
	}
	
	/**
	 * Returns the live rectangle rather than a copy; its values change on each draw.
	 */
	public RectF getRectDst() {
		return rectDst;
	}

	public RectF getRectSrc() {
		return rectSrc;
	}
}

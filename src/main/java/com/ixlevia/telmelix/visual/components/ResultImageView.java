/*
 * Shows a finished image scaled to fit the view with padding, centred through the image matrix,
 * and draws a shadow bitmap just under it, stretched to the displayed width. setBitmap computes
 * the scale and centre from the view's current size, so the view must already be laid out when it
 * is called. onDraw reuses those values to place the shadow.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zalnenor.android.R;
import com.ixlevia.telmelix.utils.BitmapUtils2;
import com.ixlevia.telmelix.utils.ResourceUtils;

public class ResultImageView extends ImageView {
	private int padding;
    
    /**
     * The shadow resized for the current display width, cached between draws.
     */
    private Bitmap scaledBitmap;
    private Bitmap shadow;
    private int shadowHeight;
    
    private int bitmapWidth;
    private int bitmapHeight;
    
    private float scale;
	private Point center = new Point();

	public ResultImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ResultImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
			
		final Resources res = getResources();
		setBackgroundColor(ResourceUtils.resolveThemeAttr(getContext(), R.attr.colorPrimaryDark));

		@SuppressWarnings("unused")
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

		// Padding applied on each side, set to ten times the given dimension resource.
		padding = res.getDimensionPixelSize(R.dimen.result_image_padding_unit) * 10;
		
		// Decoded once here; its height stays the shadow height at any scale.
		shadow = BitmapUtils2.decodeResource(res, com.ixlevia.telmelix.R.drawable.shadow);
        shadowHeight = shadow.getHeight(); 
		
	}

	/**
	 * The arguments are height before width. Returns null for a null or recycled bitmap or for any
	 * zero size; otherwise returns a scaled copy.
	 */
	private Bitmap scaleBitmap(Bitmap bitmap, int newHeight, int newWidth) {
		if (bitmap == null) return null;
		
		if (bitmap.isRecycled()) return null; 
		
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		
		scaling: {
			Bitmap scaledBitmap = null;
            
            Matrix matrix = new Matrix();
            float scaleWidth = ((float) newWidth / bitmapWidth);
            float scaleHeight = ((float) newHeight / bitmapHeight);

            matrix.postScale(scaleWidth, scaleHeight);

            if (bitmapWidth == 0 || bitmapHeight == 0 || newWidth == 0 || newHeight == 0)
            	break scaling;

			scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, false);
            return scaledBitmap;
		}
        return null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		// Assumes any drawable set here is a BitmapDrawable.
		Bitmap bitmap = (drawable == null) ? null : ((BitmapDrawable) drawable).getBitmap();
		
		// With no live bitmap, neither the image nor the shadow is drawn.
		if (bitmap == null || bitmap.isRecycled()) return;
		
		super.onDraw(canvas);
		if (scaledBitmap == null || scaledBitmap.getWidth() != bitmapWidth) {
			scaledBitmap = scaleBitmap(shadow, shadowHeight, (int) (bitmapWidth * scale));
		}

		if (scaledBitmap != null) {
			// Uses the left edge and the bottom edge of the displayed image, so the shadow hangs
			// directly under the picture.
			canvas.drawBitmap(scaledBitmap, (float) center.x - ((float) bitmapWidth * scale) / 2, center.y + ((float) bitmapHeight * scale) / 2, null);
		}
	}
	
	public void setBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);

		bitmapWidth = bitmap.getWidth();
		bitmapHeight = bitmap.getHeight();
		
		// Fits along the axis with the smaller scale ratio. For a 1000 × 1600 view and an 800 × 600
		// bitmap, the width ratio (1000 - 2 × padding) / 800 is below the height ratio (1600 - 2 ×
		// padding) / 600, so scale = (1000 - 2 × padding) / 800.
		if (((float) getWidth() - padding * 2) / bitmap.getWidth() < ((float) getHeight() - padding * 2) / bitmap.getHeight()) {
			scale = ((float) getWidth() - padding * 2) / bitmap.getWidth();
		} else {
			scale = ((float) getHeight() - padding * 2) / bitmap.getHeight();
		}
		
		center.x = getWidth() / 2;
		center.y = getHeight() / 2;
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		// Scales first, then moves the image so the centre of the scaled image lands on the view
		// centre.
		matrix.postTranslate(center.x - (((float) bitmap.getWidth()) * scale) / 2, center.y - (((float) bitmap.getHeight()) * scale) / 2);
		setImageMatrix(matrix);
		
	}
}

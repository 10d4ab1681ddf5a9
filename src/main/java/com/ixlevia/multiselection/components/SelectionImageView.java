/*
 * Draws the image with a border stroked around the whole view and a filled square holding a check
 * bitmap in the top-right corner. Each constructor calls init, which sets up the paint color,
 * stroke width and check bitmap before any drawing happens. onDraw reuses that one paint,
 * switching it between stroke and fill styles.
 */
package com.ixlevia.multiselection.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.utils.BitmapUtils2;

public class SelectionImageView extends ImageView {

	private Paint		paint;
	private Bitmap		checkBitmap;
	private int 		borderWidth;
	
	private void init() {
		paint = new Paint();
		paint.setColor(getContext().getResources().getColor(R.color.selection_color));
		checkBitmap = BitmapUtils2.decodeResource(getResources(), R.drawable.i_top_ok_white);

        borderWidth = getResources().getDimensionPixelSize(R.dimen.selection_border_width);
		paint.setStrokeWidth(borderWidth);
	}
	
	public SelectionImageView(Context context) {
		super(context);
		init();
	}

	public SelectionImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SelectionImageView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    init();
	}

	public SelectionImageView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
	    super(context, attrs, defStyle, defStyleRes);
	    init();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int w = getWidth();
		int h = getHeight(); 

		// The stroke is centered on the view's edges, so about half of borderWidth falls outside
		// the bounds.
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(0, 0, w, h, paint);

		// The filled backing is sized to the check bitmap and pinned to the right edge: a 200 px
		// wide view with a 40 px bitmap gets x 160 to 200, y 0 to 40.
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(w - checkBitmap.getWidth(), 0, w, checkBitmap.getHeight(), paint);

		// Drawn after the fill so the check sits on top of the colored square.
		canvas.drawBitmap(checkBitmap, w - checkBitmap.getWidth(), 0, paint);
	}

}

/*
 * Shows a horizontal progress fill clipped to a rectangle whose bottom corners alone are rounded.
 * The clip path is rebuilt on every layout change from the current size, and setProgress turns a
 * percentage into the fill width. In right-to-left layouts the canvas is turned 180 degrees, so
 * the fill grows from the other side.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ixlevia.telmelix.utils.ResourceUtils;

import app.resources.ColorRes2;
import app.resources.ResStyleable;

public class PackProgressView extends View {
		private Path clipPath;
		private RectF bounds;
		private float[] radii;
		
		private Paint fillPaint;
		private Rect progressRect;
		private boolean isRotated;
		
		public PackProgressView(Context context, AttributeSet attrs) {
			super(context, attrs);
			initView(context, attrs, 0);
		}

		public PackProgressView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			initView(context, attrs, defStyle);
		}
		
		@SuppressWarnings("deprecation")
		private void initView(Context context, AttributeSet attrs, int defStyle) {
			// In layout preview the setup is skipped and the fields stay null.
			if (isInEditMode())
				return;
			
			float radius = 0;
			int progressViewColor;
			if (attrs != null) {
				TypedArray a = context.obtainStyledAttributes(attrs, ResStyleable.PackProgressView, defStyle, 0);
				// The progressColor attribute falls back to the pack_progress_color resource; the
				// corner radius defaults to 0.
				progressViewColor = a.getColor(ResStyleable.PackProgressView_progressColor, getResources().getColor(ColorRes2.pack_progress_color));
				radius = a.getDimension(ResStyleable.PackProgressView_cornerRadius, 0f);
				a.recycle();
			} else {
				progressViewColor = getResources().getColor(ColorRes2.pack_progress_color);
			}
			
			clipPath = new Path();
			fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			fillPaint.setStyle(Paint.Style.FILL);
			fillPaint.setColor(progressViewColor);
			
			progressRect = new Rect();
			bounds = new RectF();
			
			// only the bottom corners are rounded
			radii = new float[8];
			// Path radii come as x/y pairs in the order top-left, top-right, bottom-right,
			// bottom-left, so slots 4 to 7 are the bottom corners.
			radii[4] = radius;
			radii[5] = radius;
			radii[6] = radius;
			radii[7] = radius;
			
			isRotated = ResourceUtils.isRtlLayout();

			
			View view = this;
			view.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> updateClipPath(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));
		}
		
		private void updateClipPath(View v, int newLeft, int newTop, int newRight, int newBottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
			// Uses the view's own size; the coordinates the listener passes in are not needed.
			bounds.set(0, 0, getWidth(), getHeight());
			
			clipPath.reset();
			clipPath.addRoundRect(bounds, radii, Path.Direction.CW);
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			if (isInEditMode()) {
				super.onDraw(canvas);
				return;
			}
			// Clipping first keeps both the content and the fill inside the rounded corners.
			canvas.clipPath(clipPath);
			super.onDraw(canvas);
			if (isRotated)
				canvas.rotate(180, getWidth() >> 1, getHeight() >> 1);
			canvas.drawRect(progressRect, fillPaint);
		}
		
		public void setProgress(int progress) {
			// Before layout the call is ignored, and the value is not kept.
			if (getHeight() == 0)
				return;
			
			// Width 200 and progress 45 give 9000 / 100 = 90 px; integer division drops any
			// fraction.
			int progressWidth = progress * getWidth() / 100;
			progressRect.set(0, 0, progressWidth, getHeight());
			invalidate();
		}
	}

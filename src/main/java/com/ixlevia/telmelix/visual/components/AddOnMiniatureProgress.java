/*
 * Custom view that shows a percentage as text in the view's center, with a filled wedge over the
 * part not yet done. setProgress rebuilds the wedge path from the current width and height.
 * onMeasure calls it again once the size is first known, because a path built at zero size
 * collapses onto the center point.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.ixlevia.telmelix.R;

public class AddOnMiniatureProgress extends View {

    /**
     * Percent, used in the range 0 to 100. At 100 or more onDraw draws no wedge, and a value of
     * exactly 100 also skips rebuilding the path.
     */
    private int progress;
    private Path path;
    private Paint paint;
    private TextPaint textPaint;

    private int color;
    private int textOffset;
    private int width;
    private int height;


    public AddOnMiniatureProgress(Context context) {
        this(context, null);
    }

    public AddOnMiniatureProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AddOnMiniatureProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        color = getResources().getColor(R.color.circular_progress_sector_color);
        path = new Path();
        paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(getResources().getColor(R.color.circular_progress_text_color));
        textPaint.setTextSize(getContext().getResources().getDimensionPixelSize(R.dimen.circular_progress_font_size));
        textOffset = getResources().getDimensionPixelSize(R.dimen.gallery_spacing) * 2;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // draw path
        if (progress != 100) {
            int centerX = width >> 1;
            int centerY = height >> 1;
            path.reset();
            path.moveTo(centerX, centerY);
            // 3.6 - angle for 1%
            for (int i = 100; i >= progress; i--) {
                float angle = 3.6f * i - 90.0f;
                float x = (float) (width * Math.cos(angle * Math.PI / 180.0)) + centerX;
                float y = (float) (width * Math.sin(angle * Math.PI / 180.0)) + centerY;
                PointF pointF = new PointF(x, y);
                path.lineTo(pointF.x, pointF.y);
            }
            path.close();
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progress < 100) {
            canvas.drawPath(path, paint);
        }
        float textWidth = textPaint.measureText(progress + "%");
        // Centers the label horizontally. The baseline sits textOffset, twice the gallery spacing,
        // below the vertical center.
        float x = (width - (int) textWidth) >> 1;
        canvas.drawText(progress + "%", x, (height >> 1) + textOffset, textPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // True only while a previous dimension was zero, so the path is rebuilt once. Later size
        // changes keep the old path until setProgress is called again.
        boolean needRepaint = width == 0 || height == 0;
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        if (needRepaint) {
            setProgress(progress);
        }
    }
}

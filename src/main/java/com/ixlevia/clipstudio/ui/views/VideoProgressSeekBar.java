/*
 * Seek bar that draws two time labels over itself in translucent white text one third of its
 * height tall: elapsed time at the top left, and total duration right-aligned at the top right,
 * both formatted by FeatureFlags.TIME_FORMAT.
 */
package com.ixlevia.clipstudio.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.ixlevia.telmelix.utils.FeatureFlags;

public class VideoProgressSeekBar extends AppCompatSeekBar {

    private Paint textPaint;
    /**
     * Total length handed to TIME_FORMAT; stays 0 until setDuration is called, so both labels show
     * zero.
     */
    private long duration;

    public VideoProgressSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public VideoProgressSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setAlpha(140);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        textPaint.setTextSize(getHeight() / 3);
        // Elapsed time scales progress to duration in long arithmetic: progress 50 of max 100 with
        // duration 120000 gives 60000. Both labels sit inset by 8% of the height.
        canvas.drawText(FeatureFlags.TIME_FORMAT.format(getProgress() * duration / getMax()), (int) (getHeight() * 0.08), getHeight() / 4, textPaint);
        canvas.drawText(FeatureFlags.TIME_FORMAT.format(duration), getWidth() - textPaint.measureText(FeatureFlags.TIME_FORMAT.format(duration))- (int) (getHeight() * 0.08), getHeight() / 4, textPaint);
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

}

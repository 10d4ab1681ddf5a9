/*
 * A colour slider made of a rounded track that shows the ColorUtils palette and a round thumb
 * filled with the chosen colour. Once the first layout gives a width, the track bitmap and its
 * clip path are built, and until then onDraw draws nothing. Track positions map to palette indices
 * linearly: the offset from thumbRadius, times getPaletteSize, over trackLength. Touch moves and
 * releases pick a colour, store it and report it to the listener.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.ixlevia.telmelix.utils.ColorUtils;

import app.resources.DimenRes;

public class PaletteScrollbar extends View {
    private Path trackPath;
    private int[] trackPixels;
    private Paint paint;
    private Bitmap trackBitmap;
    /**
     * The thumb position in view pixels, kept between thumbRadius and thumbRadius + trackLength.
     */
    private float thumbX;

    /**
     * The track width in pixels: the view width minus the padding on both sides.
     */
    private int trackLength;

    private int thumbRadius;
    private int trackHeight;
    private int trackPadding;
    private int thumbOutline;

    /**
     * Zero means nothing is chosen yet, and the thumb then sits mid-track.
     */
    private int selectedColor;

    private ColorSelectionListener listener;

    public PaletteScrollbar(Context context) {
        super(context);
        initDimensions();
    }

    public PaletteScrollbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDimensions();
    }

    public PaletteScrollbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDimensions();
    }

    private void initDimensions() {
        thumbRadius = getResources().getDimensionPixelSize(DimenRes.palette_thumb_radius);
        trackHeight = getResources().getDimensionPixelSize(DimenRes.palette_track_height);
        trackPadding = getResources().getDimensionPixelSize(DimenRes.palette_track_padding);
        thumbOutline = getResources().getDimensionPixelSize(DimenRes.palette_thumb_outline);
        trackPath = new Path();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        // Sizes are unknown until layout. The listener waits for a non-zero width, then removes
        // itself so the palette is built once.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (getWidth() == 0)
                    return;
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                rebuildPalette();
                updateTrackPath();
            }
        });
    }

    private void updateTrackPath() {
        float radius = getResources().getDimensionPixelSize(DimenRes.palette_track_height) / 2f;
        // The track is centred vertically, and a corner radius of half its height gives it round
        // ends.
        float trackTop = (getHeight() - trackHeight) / 2f;

        trackPath.reset();
        trackPath.addRoundRect(new RectF(0, trackTop, trackLength, trackTop + trackHeight), radius, radius, Path.Direction.CW);
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
        if (selectedColor != 0) {
            float angle = ColorUtils.getColorPosition(selectedColor);
            // Maps the colour's palette position onto the track, then clamps it. A position of
            // half the palette size gives thumbRadius + trackLength / 2. Before layout trackLength
            // is 0, so the thumb sits at thumbRadius.
            thumbX = thumbRadius + angle * trackLength / ColorUtils.getPaletteSize();
            if (thumbX < thumbRadius) {
                thumbX = thumbRadius;
            } else if (thumbX > thumbRadius + trackLength) {
                thumbX = thumbRadius + trackLength;
            }
        } else {
            thumbX = thumbRadius + trackLength / 2f;
        }
        invalidate();
    }

    private void rebuildPalette() {
        trackLength = getWidth() - 2 * trackPadding;
        // Nothing is built for a zero-size track; trackPixels stays null, so onDraw skips drawing.
        if (trackLength == 0 || trackHeight == 0)
            return;

        // One int for each pixel of the track bitmap.
        int trackPixelsLen = trackHeight * trackLength;

        if (selectedColor != 0) {
            float angle = ColorUtils.getColorPosition(selectedColor);
            thumbX = thumbRadius + angle * trackLength / ColorUtils.getPaletteSize();
            if (thumbX < thumbRadius) {
                thumbX = thumbRadius;
            } else if (thumbX > thumbRadius + trackLength) {
                thumbX = thumbRadius + trackLength;
            }
        } else {
            thumbX = thumbRadius + trackLength / 2f;
        }

        trackBitmap = Bitmap.createBitmap(trackLength, trackHeight, Bitmap.Config.ARGB_8888);
        // The palette is filled and copied into the bitmap only when the buffer is missing or its
        // size has changed.
        if (trackPixels == null || trackPixels.length != trackPixelsLen) {
            trackPixels = new int[trackPixelsLen];
            ColorUtils.fillPalette(trackPixels, trackLength, trackHeight);

            trackBitmap.setPixels(trackPixels, 0, trackLength, 0, 0, trackLength, trackHeight);

            // Reads the colour back from the thumb position, so selectedColor snaps to the palette
            // entry under the thumb.
            int cr = (int) ((thumbX - thumbRadius) * ColorUtils.getPaletteSize() / trackLength);
            if (cr >= 0 && cr < ColorUtils.getPaletteSize())
                selectedColor = ColorUtils.getColorAt(cr);

            invalidate();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // After a detach the buffers are gone and the layout listener has removed itself, so
        // they are built again here once a width is known.
        if (trackPixels == null && getWidth() != 0) {
            rebuildPalette();
            updateTrackPath();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops both buffers; onDraw then draws nothing while trackPixels is null.
        trackPixels = null;
        trackBitmap = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (trackPixels == null)
            return;

        float trackTop = (getHeight() - trackHeight) / 2f;
        canvas.save();
        // The track path starts at x = 0, so the canvas is shifted by the padding before clipping
        // and drawing.
        canvas.translate(trackPadding, 0);
        canvas.clipPath(trackPath);
        canvas.drawBitmap(trackBitmap, 0, trackTop, null);
        canvas.restore();

        // The thumb centre sits at thumbX.
        float cX = thumbX;
        paint.setColor(Color.WHITE);
        // A white disc, wider by the outline, goes under the colour disc and forms the ring around
        // it.
        canvas.drawCircle(cX, getHeight() / 2f, thumbRadius + thumbOutline, paint);
        paint.setColor(selectedColor);
        canvas.drawCircle(cX, getHeight() / 2f, thumbRadius, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height is fixed to the thumb diameter plus the outline on both sides, keeping the
        // mode of the given spec.
        int height = MeasureSpec.makeMeasureSpec(2 * thumbRadius + 2 * thumbOutline, MeasureSpec.getMode(heightMeasureSpec));
        setMeasuredDimension(widthMeasureSpec, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only move and release change the colour. Returning true for every event, down included,
        // keeps the rest of the gesture coming to this view.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                float x  = event.getX();
                if (x < thumbRadius) {
                    x = thumbRadius;
                } else if (x > thumbRadius + trackLength) {
                    x = thumbRadius + trackLength;
                }
                // With trackLength 200 and x = thumbRadius + 50, the index is 50 × size / 200, a
                // quarter of the palette. The index is then clamped to the valid range.
                int index = (int) ((x - thumbRadius) * ColorUtils.getPaletteSize() / trackLength);
                if (index < 0)
                    index = 0;
                else if (index >= ColorUtils.getPaletteSize())
                    index = ColorUtils.getPaletteSize() - 1;

                thumbX = x;
                selectedColor = ColorUtils.getColorAt(index);
                // The listener is optional and hears every move, not just the release.
                if (listener != null)
                    listener.onColorSelected(selectedColor);
                invalidate();
                break;
        }
        return true;
    }

    public int getSelectedColor() {
        return selectedColor;
    }


    public void setListener(ColorSelectionListener listener) {
        this.listener = listener;
    }

    public interface ColorSelectionListener {
        void onColorSelected(int color);
    }
}

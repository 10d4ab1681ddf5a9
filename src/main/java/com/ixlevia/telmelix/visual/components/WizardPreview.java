/*
 * Shows a square image preview with rounded corners, with a highlight stroke while it is selected
 * or pressed, and renders an operation's effect onto its current bitmap. setImageBitmap must come
 * first, since setOperation reads the bitmap's pixels, starts an image algorithm task and passes
 * this view as its callback. onResult or onError then ends the task and calls the load listener. A
 * result replaces bitmap, so a later setOperation works on the already processed image, not the
 * original.
 */
package com.ixlevia.telmelix.visual.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.algorithm.AlgorithmCallback;
import com.ixlevia.telmelix.algorithm.FramesEffectAlgorithm;
import com.ixlevia.telmelix.algorithm.ImageAlgorithmTask;
import com.ixlevia.telmelix.algorithm.MaskAlgorithm;
import com.ixlevia.telmelix.algorithm.PipEffectAlgorithm;
import com.ixlevia.telmelix.data.FrameCookies;
import com.ixlevia.telmelix.data.Operation;
import com.ixlevia.telmelix.data.PIPEffectCookies;
import com.ixlevia.telmelix.data.cookies.MaskAlgorithmCookie;
import com.ixlevia.telmelix.utils.FrameAlgorithm;
import com.ixlevia.telmelix.utils.contentstore.FramesStore;

import com.ixlevia.telmelix.algorithm.AlgorithmFactory;

/**
 * Preview for Wizard
 */
public class WizardPreview extends AppCompatImageView implements AlgorithmCallback {
    @Nullable
    private Bitmap bitmap;
    @Nullable
    private PreviewLoadListener loadListener;
    private final RectF bounds = new RectF();
    @NonNull
    private final Path clipPath = new Path();
    @Nullable
    private int[] pixels;
    @Nullable
    private Operation operation;
    @NonNull
    private final Paint strokePaint = new Paint();
    /**
     * Stays -1 until setOperation handles a known type; unknown types leave the previous id in
     * place.
     */
    private int operationId = -1;
    private boolean selected;
    private boolean pressed;
    @Nullable
    private ImageAlgorithmTask task;

    public WizardPreview(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public WizardPreview(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        strokePaint.setColor(ContextCompat.getColor(getContext(), R.color.orange_main_color));
        strokePaint.setStrokeWidth(getContext().getResources().getDimensionPixelSize(R.dimen.big_padding));
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    private void showBitmap() {
        setImageBitmap(bitmap);
    }

    @Override
    public void onError(Throwable error) {
        if (task != null) {
            task.cancel();
            task = null;
        }
        error.printStackTrace();

        // Errors still report onPreviewLoaded, so the listener cannot tell failure from success;
        // the bitmap is left as it was.
        if (loadListener != null) {
            loadListener.onPreviewLoaded();
        }
    }

    @Override
    public void onMessage(String message) {}

    @Nullable
    public Bitmap getBitmap() {
        return bitmap;
    }

    @Nullable
    public Operation getOperation() {
        return operation;
    }

    public int getOperationId() {
        return operationId;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        // Clipping before super.onDraw rounds the image's corners, and the stroke drawn afterwards
        // is clipped by the same path.
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        if (selected || pressed) {
            canvas.drawRect(bounds, strokePaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // These are raw MeasureSpec values, mode bits included, and 0 means UNSPECIFIED with size
        // 0. Passing one spec for both sides keeps the view square. The spec with the smaller
        // size wins.
        if (widthMeasureSpec == 0) {
            super.onMeasure(heightMeasureSpec, heightMeasureSpec);
        } else if (heightMeasureSpec == 0
                || MeasureSpec.getSize(widthMeasureSpec) <= MeasureSpec.getSize(heightMeasureSpec)) {
            // For example, a width spec of EXACTLY 300 with a height spec of AT_MOST 500 takes
            // this branch and measures 300 by 300.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        } else {
            super.onMeasure(heightMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        float radius = getResources().getDimension(R.dimen.big_corner_radius);
        bounds.set(0, 0, w, h);
        // rewind drops the previous outline, so only the rounded rect for the current size
        // remains.
        clipPath.rewind();
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        // A stroke is centred on its rect's edges, so insetting by half its width keeps it inside
        // the view: a width of 8 moves each edge in by 4.
        bounds.inset(strokePaint.getStrokeWidth() / 2, strokePaint.getStrokeWidth() / 2);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pressed = true;
            invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            pressed = false;
            invalidate();
        }
        // Only records press state for the highlight; returning super's result keeps normal click
        // handling.
        return super.onTouchEvent(event);
    }

    @Override
    public void setImageBitmap(@Nullable Bitmap bmp) {
        super.setImageBitmap(bmp);
        // Keeps the field in step with what is shown, since setOperation reads its pixels from it.
        bitmap = bmp;
    }

    public void setOperation(@NonNull Operation operation) {
        this.operation = operation;

        if (task != null) {
            task.cancel();
            task = null;
            // The cancelled task may still hold the old buffer.
            pixels = null;
        }

        // The pixel buffer is reused while the bitmap size is unchanged; a 100 by 80 bitmap needs
        // 8000 ints, and any other size allocates a new array. A null bitmap throws
        // NullPointerException here.
        if (pixels == null || pixels.length != bitmap.getWidth() * bitmap.getHeight()) {
            pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        }
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

        // Types other than 1, 13, 0 and 14 start no task, so neither onResult nor onError runs and
        // the listener is never told.
        switch (operation.type()) {
            case 1: {
                FrameCookies cs = (FrameCookies) operation.cookie();
                operationId = cs.getId();

                // A frame with a real id that is not custom is built from its id; id -1 or a
                // custom frame passes the whole cookie instead.
                if (cs.getId() != -1 &&
                        !FramesStore.isCustomFrame(cs.getId())) {
                    task = new FrameAlgorithm(pixels, bitmap.getWidth(), bitmap.getHeight(), cs.getId(), null, this);
                } else {
                    task = new FrameAlgorithm(pixels, bitmap.getWidth(), bitmap.getHeight(), cs, null, this);
                }

                task.execute();
                break;
            }

            case 13: {
                MaskAlgorithmCookie cookie = (MaskAlgorithmCookie) operation.cookie();
                operationId = cookie.getAlgorithmId();
                task = new MaskAlgorithm(pixels, this, bitmap.getWidth(), bitmap.getHeight(), cookie);
                task.execute();
                break;
            }

            case 0: {
                MaskAlgorithmCookie cookie = (MaskAlgorithmCookie) operation.cookie();
                operationId = cookie.getAlgorithmId();
                // Unlike type 13, which uses MaskAlgorithm directly, type 0 gets its algorithm
                // from the factory by the cookie's algorithm id and attributes.
                task = AlgorithmFactory.create(pixels, bitmap.getWidth(), bitmap.getHeight(), cookie.getAlgorithmId(), cookie.getAttrs(), null, this);
                task.execute();
                break;
            }

            case 14: {
                PIPEffectCookies cookies = (PIPEffectCookies) operation.cookie();
                operationId = cookies.getId();

                if (cookies.isModeFrames()) {
                    task = new FramesEffectAlgorithm(pixels, this, bitmap.getWidth(), bitmap.getHeight(), cookies, null);
                } else {
                    task = new PipEffectAlgorithm(pixels, bitmap.getWidth(), bitmap.getHeight(), cookies, null, this);
                }
                task.execute();

                break;
            }
        }
    }

    public void setPreviewLoadListener(PreviewLoadListener listener) {
        loadListener = listener;
    }

    public void setSelection(boolean selected) {
        // Repaints only when the value changes. It sets this class's own flag, not View's selected
        // state, which is why isSelected is overridden to read it.
        if (this.selected != selected) {
            this.selected = selected;
            invalidate();
        }
    }

    @Override
    public void onResult(int[] pixels, int w, int h) {
        if (task != null) {
            task.cancel();
            task = null;
        }
        // createBitmap copies the result into a new ARGB_8888 bitmap. Only the display is posted
        // to the UI thread, so the listener below runs before showBitmap does.
        bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        post(this::showBitmap);

        if (loadListener != null) {
            loadListener.onPreviewLoaded();
        }
    }

    public interface PreviewLoadListener {
        void onPreviewLoaded();
    }
}

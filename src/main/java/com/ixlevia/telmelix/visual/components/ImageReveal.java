/*
 * Image view that handles its own touches: on press it paints a fill in the theme's reveal color
 * over the image, and on release it removes it and fires a click if the finger lifted inside the
 * view with no long press. In circular mode the fill is a circle centered on the touch point whose
 * radius a value animator grows; otherwise the whole view is filled at once. A gesture detector
 * sees every event first and raises the long-press flag that suppresses the click.
 */
package com.ixlevia.telmelix.visual.components;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

import com.ixlevia.telmelix.utils.ResourceUtils;

import app.resources.ColorRes;
import app.resources.ResStyleable;

/**
 * View, отображающий изображение. View скрывает его при нажатии и показывает при отпускании
 */

@Deprecated
public class ImageReveal extends AppCompatImageView implements View.OnTouchListener {

    private boolean pressed;
    private boolean longPressed;
    /**
     * maxRadius is the resting radius restored after each touch; the animation itself ignores it
     * and grows from 0.
     */
    private float maxRadius = 50;
    private float radius = maxRadius;
    private boolean circular;
    private float touchX;
    private float touchY;
    private Paint paint;

    private ValueAnimator revealAnimator;
    private GestureDetector gestureDetector;

    public ImageReveal(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    @SuppressWarnings("unused")
    public ImageReveal(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs, defStyle);
    }

    private void cancelAnimation() {
        if (revealAnimator != null) {
            revealAnimator.cancel();
        }
    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = null;
        try {
            // circular defaults to true when the attribute is absent, and the typed array is
            // recycled in finally even if reading fails.
            a = context.obtainStyledAttributes(attrs, ResStyleable.ImageReveal, defStyle, 0);
            circular = a.getBoolean(ResStyleable.ImageReveal_circular, true);
        } finally {
            if (a != null) {
                a.recycle();
            }
        }

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ResourceUtils.resolveThemeAttr(context, ColorRes.reveal_color));

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                // The detector fires while the finger is still down, so this flag is set before
                // ACTION_UP and the release then skips performClick.
                longPressed = true;
                performLongClick();
            }
        });

        setOnTouchListener(this);
    }

    /**
     * Sets both the resting and the current radius; the next press still animates from 0.
     */
    public void setRadius(float radius) {
        maxRadius = radius;
        this.radius = radius;
    }

    private void updateRadius(ValueAnimator animator) {
        radius = (Float) animator.getAnimatedValue();
        invalidate();
    }

    private void startReveal() {
        // An end radius of twice the longer side exceeds the diagonal, so the circle covers the
        // view from any touch point: for 300 by 200 it ends at 600 against a diagonal of about
        // 361.
        revealAnimator = ValueAnimator.ofFloat(0, 2 * Math.max(getWidth(), getHeight()));
        revealAnimator.setInterpolator(new AccelerateInterpolator());
        // Each frame stores the animated value as the radius and redraws; a new animator is
        // created on every press.
        revealAnimator.addUpdateListener(this::updateRadius);
        revealAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        // A recycled bitmap is skipped entirely, since Canvas throws when asked to draw one.
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap == null || bitmap.isRecycled()) {
                return;
            }
        }
        super.onDraw(canvas);

        // The fill is drawn only while pressed; in rectangle mode the radius and touch point are
        // ignored.
        if (pressed) {
            if (circular) {
                canvas.drawCircle(touchX, touchY, radius, paint);
            } else {
                canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Fed every event before the switch so long presses are detected even though this listener
        // consumes all events.
        gestureDetector.onTouchEvent(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each press records the touch point, clears the long-press flag and restarts the
                // reveal from zero radius.
                touchX = event.getX();
                touchY = event.getY();
                pressed = true;
                longPressed = false;
                startReveal();
                break;

            case MotionEvent.ACTION_CANCEL:
                cancelAnimation();
                pressed = false;
                // A cancelled gesture restores the radius and fires no click.
                radius = maxRadius;
                break;

            case MotionEvent.ACTION_UP:
                touchX = event.getX();
                touchY = event.getY();
                RectF rect = new RectF(0, 0, v.getWidth(), v.getHeight());
                // The click needs the release point inside the view's bounds, so dragging out and
                // lifting fires none.
                if (rect.contains(touchX, touchY)) {
                    if (!longPressed) {
                        performClick();
                    }
                }
                cancelAnimation();
                pressed = false;
                radius = maxRadius;
                break;

            default:
                break;
        }

        // Returning true claims the gesture, so its later events keep reaching this listener.
        invalidate();
        return true;
    }
}

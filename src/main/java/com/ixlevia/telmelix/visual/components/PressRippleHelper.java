package com.ixlevia.telmelix.visual.components;

import android.annotation.SuppressLint;
import android.animation.ValueAnimator;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.telmelix.utils.ResourceUtils;

import app.resources.ColorRes;
import app.resources.DimenRes;
import app.resources.IdResources;

/**
 * Helper class for applying view press ripple
 */
public class PressRippleHelper {

    private final View view;

    private boolean rippling;
    private boolean hasInnerButton;
    private float rippleRadius = 100;
    private float touchX;
    private float touchY;
    private int touchSlop;
    private Paint ripplePaint;
    private ValueAnimator rippleAnimator;
    private Path clipPath;
    private RectF clipRect;

    private final int cornerRadius;

    /**
     * Creates a helper instance for the specified view
     *
     * @param view the view for which the ripple effect will be applied
     */
    public PressRippleHelper(View view) {
        this(view, 0);
    }

    /**
     * Creates a helper instance for the specified view
     *
     * @param view the view for which the ripple effect will be applied
     * @param cornerRadius corner radius for outside view
     */
    public PressRippleHelper(View view, int cornerRadius) {
        this.view = view;
        this.cornerRadius = cornerRadius;
        initRipple();
    }

    private void initRipple() {
        clipPath = new Path();
        clipRect = new RectF();

        ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ripplePaint.setColor(ResourceUtils.resolveThemeAttr(view.getContext(), ColorRes.ripple_color));
        ripplePaint.setMaskFilter(new BlurMaskFilter(view.getResources().getDimensionPixelSize(DimenRes.ripple_blur_radius), BlurMaskFilter.Blur.NORMAL));

        // The tap tolerance is three times the configured slop.
        touchSlop = view.getResources().getDimensionPixelSize(DimenRes.ripple_touch_slop) * 3;

        // Inner button lookup waits for the first layout. Until then hasInnerButton stays false.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                hasInnerButton = view.findViewById(IdResources.inner_button) != null;
            }
        });
    }

    /**
     * Compares raw screen coordinates with the view's on-screen bounds.
     */
    private boolean isTouchInsideView(MotionEvent event) {
        Rect rect = new Rect();
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int initialX = location[0];
        int initialY = location[1];
        rect.set(initialX, initialY, initialX + view.getWidth(), initialY + view.getHeight());
        return rect.contains((int) event.getRawX(), (int) event.getRawY());
    }

    private void cancelRippleAnimator() {
        if (rippleAnimator != null) {
            rippleAnimator.cancel();
        }
    }

    private void onRippleUpdate(ValueAnimator animator) {
        rippleRadius = (float) animator.getAnimatedValue();
        view.invalidate();
    }

    private void startRipple() {
        // Radius grows from 0 to twice the larger side, e.g. 200x100 gives 0..400. That is at
        // least the diagonal, so the circle covers the view from any touch point.
        rippleAnimator = ValueAnimator.ofFloat(0, Math.max(view.getWidth(), view.getHeight()) * 2);
        rippleAnimator.setInterpolator(new AccelerateInterpolator());
        rippleAnimator.addUpdateListener(this::onRippleUpdate);
        rippleAnimator.start();
    }

    /**
     * Clips a canvas coordinate system with the rounded corners clip path
     *
     * @param canvas instance of a canvas
     */
    public void clip(Canvas canvas) {
        updateClipPath();
        // No clipping without a corner radius or before the view has a size.
        if (!clipPath.isEmpty()) {
            canvas.clipPath(clipPath);
        }
    }

    /**
     * Draws a circle ripple
     *
     * @param canvas instance of a canvas
     */
    public void drawRipple(Canvas canvas) {
        if (rippling) {
            canvas.drawCircle(touchX, touchY, rippleRadius, ripplePaint);
        }
    }

    /**
     * Called on a touch event
     *
     * @param event touch event
     * @return true if the event is handled
     */
    @SuppressLint("ClickableViewAccessibility")
    public boolean onRippleTouch(MotionEvent event) {
        // Every event is consumed, since the method always returns true.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchX = event.getX();
                touchY = event.getY();
                rippling = true;
                startRipple();
                view.setPressed(true);
                return true;
            case MotionEvent.ACTION_UP:
                // A release counts as a click only within 400 ms, inside the view, and with
                // movement under touchSlop on both axes.
                if ((event.getEventTime() - event.getDownTime() < 400) && isTouchInsideView(event)
                        && Math.abs(touchX - event.getX()) < touchSlop
                        && Math.abs(touchY - event.getY()) < touchSlop) {
                    // Try the visible inner button first; fall back to the view itself
                    boolean processed = false;
                    if (hasInnerButton) {
                        View innerButton = view.findViewById(IdResources.inner_button);
                        if (innerButton.getVisibility() == View.VISIBLE) {
                            processed = innerButton.performClick();
                        }
                    }
                    if (!processed) {
                        ViewParent parent = view.getParent();
                        // Inside a RecyclerView, the click goes to the item view containing this
                        // view.
                        if (parent instanceof RecyclerView) {
                            View childView = ((RecyclerView) parent).getLayoutManager().findContainingItemView(view);
                            if (childView != null) {
                                childView.performClick();
                            }
                        } else {
                            // call onClick
                            view.performClick();
                        }
                    }
                }
            // ACTION_UP continues into this reset, so both end the ripple and clear the pressed
            // state.
            case MotionEvent.ACTION_CANCEL:
                cancelRippleAnimator();
                view.setPressed(false);
                rippling = false;
                // Restores the initial radius.
                rippleRadius = 100;
                view.invalidate();
        }
        return true;
    }

    public void updateClipPath() {
        // The path is built on the first call with a positive radius and a nonzero size,
        // and rebuilt whenever the view size changes.
        if (cornerRadius <= 0 || (!clipPath.isEmpty()
                && clipRect.width() == view.getWidth() && clipRect.height() == view.getHeight())) {
            return;
        }

        clipPath.reset();
        clipRect.set(0, 0, view.getWidth(), view.getHeight());
        if (!clipRect.isEmpty()) {
            clipPath.addRoundRect(clipRect, cornerRadius, cornerRadius, Path.Direction.CW);
        }
    }
}

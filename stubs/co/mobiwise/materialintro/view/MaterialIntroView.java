/*
 * Stand-in for MaterialIntroView (co.mobiwise.materialintro), which no registry serves: a help overlay laid
 * over the activity's window. It dims the screen but for a hole around the target view, shows a text (and an
 * image, if given), and closes on the first tap: a tap on the target tells the listener onTargetClick (and
 * clicks the target when asked to), a tap elsewhere onNext; dismiss() closes it and tells onClose. An intro
 * with a usage id shows once per id.
 */
package co.mobiwise.materialintro.view;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;
import co.mobiwise.materialintro.shape.ShapeType;
import intro.IntroListener;

public class MaterialIntroView extends FrameLayout {
    private static final String PREFERENCES = "material_intro_preferences";

    private final Activity activity;
    private final LinearLayout infoView;
    private final TextView infoText;
    private final ImageView infoImage;
    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final Rect targetRect = new Rect();
    private final int[] location = new int[2];
    private View target;
    private ShapeType shape = ShapeType.CIRCLE;
    private Focus focus = Focus.MINIMUM;
    private FocusGravity focusGravity = FocusGravity.CENTER;
    private String usageId;
    private boolean fadeAnimation;
    private boolean dotAnimation;
    private boolean performClick;
    private IntroListener listener;

    private MaterialIntroView(Activity activity) {
        super(activity);
        this.activity = activity;
        setWillNotDraw(false);
        setClickable(true);
        dimPaint.setColor(0xB3000000);
        dotPaint.setColor(Color.WHITE);
        infoView = new LinearLayout(activity);
        infoView.setOrientation(LinearLayout.VERTICAL);
        infoView.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        infoView.setPadding(padding, padding, padding, padding);
        infoImage = new ImageView(activity);
        infoImage.setVisibility(GONE);
        infoView.addView(infoImage);
        infoText = new TextView(activity);
        infoText.setTextColor(Color.WHITE);
        infoText.setGravity(Gravity.CENTER);
        infoView.addView(infoText);
        addView(infoView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** A text help, the target (if any) highlighted by a circle. */
    public static MaterialIntroView show(Activity activity, View target, int textRes, IntroListener listener) {
        return show(activity, target, ShapeType.CIRCLE, textRes, listener);
    }

    public static MaterialIntroView show(Activity activity, View target, ShapeType shape, int textRes, IntroListener listener) {
        return new Builder(activity).setTarget(target).setShape(shape).setInfoText(textRes).setListener(listener)
                .performClick(true).show();
    }

    /** A help with an image above its text. */
    public static MaterialIntroView show(Activity activity, View target, int imageRes, int textRes, IntroListener listener) {
        Builder builder = new Builder(activity).setTarget(target).setInfoText(textRes).setListener(listener);
        builder.view.infoImage.setImageResource(imageRes);
        builder.view.infoImage.setVisibility(VISIBLE);
        return builder.show();
    }

    public static MaterialIntroView show(Fragment fragment, View target, int textRes, IntroListener listener) {
        return show(fragment.requireActivity(), target, textRes, listener);
    }

    /** Closes the help as its close control would. */
    public void dismiss() {
        close();
        if (listener != null) listener.onClose();
    }

    private void close() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) parent.removeView(this);
        setVisibility(GONE);
    }

    private void showNow() {
        if (usageId != null) {
            if (activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean(usageId, false)) return;
            activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(usageId, true).apply();
        }
        ((ViewGroup) activity.getWindow().getDecorView())
                .addView(this, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (fadeAnimation) ObjectAnimator.ofFloat(this, "alpha", 0f, 1f).setDuration(300).start();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        targetRect.setEmpty();
        if (target != null && target.isShown()) {
            target.getLocationInWindow(location);
            targetRect.set(location[0], location[1], location[0] + target.getWidth(), location[1] + target.getHeight());
        }
        // The text goes below a target in the upper half of the screen, above one in the lower half.
        int infoTop = targetRect.isEmpty() ? (getHeight() - infoView.getHeight()) / 2
                : targetRect.centerY() < getHeight() / 2 ? targetRect.bottom : targetRect.top - infoView.getHeight();
        infoView.offsetTopAndBottom(infoTop - infoView.getTop());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        if (!targetRect.isEmpty()) {
            if (shape == ShapeType.RECTANGLE) {
                path.addRect(targetRect.left, targetRect.top, targetRect.right, targetRect.bottom, Path.Direction.CW);
            } else {
                int side = focus == Focus.MINIMUM ? Math.min(targetRect.width(), targetRect.height())
                        : Math.max(targetRect.width(), targetRect.height());
                path.addCircle(targetRect.exactCenterX(), targetRect.exactCenterY(), side / 2f, Path.Direction.CW);
            }
        }
        path.setFillType(Path.FillType.INVERSE_WINDING);
        canvas.drawPath(path, dimPaint);
        if (dotAnimation && !targetRect.isEmpty() && focusGravity == FocusGravity.CENTER) {
            canvas.drawCircle(targetRect.exactCenterX(), targetRect.exactCenterY(), 8 * getResources().getDisplayMetrics().density, dotPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) return true;
        boolean onTarget = targetRect.contains(Math.round(event.getX()), Math.round(event.getY()));
        close();
        if (onTarget && performClick) target.performClick();
        if (listener != null) {
            if (onTarget) listener.onTargetClick();
            else listener.onNext();
        }
        return true;
    }

    public static class Builder {
        private final MaterialIntroView view;

        public Builder(Activity activity) {
            view = new MaterialIntroView(activity);
        }

        public Builder setFocusGravity(FocusGravity focusGravity) {
            view.focusGravity = focusGravity;
            return this;
        }

        public Builder setFocusType(Focus focus) {
            view.focus = focus;
            return this;
        }

        public Builder setShape(ShapeType shape) {
            view.shape = shape;
            return this;
        }

        public Builder enableDotAnimation(boolean enable) {
            view.dotAnimation = enable;
            return this;
        }

        public Builder setTarget(View target) {
            view.target = target;
            return this;
        }

        public Builder setUsageId(String usageId) {
            view.usageId = usageId;
            return this;
        }

        public Builder enableFadeAnimation(boolean enable) {
            view.fadeAnimation = enable;
            return this;
        }

        public Builder performClick(boolean performClick) {
            view.performClick = performClick;
            return this;
        }

        public Builder setInfoText(int textRes) {
            view.infoText.setText(textRes);
            return this;
        }

        public Builder setListener(IntroListener listener) {
            view.listener = listener;
            return this;
        }

        public MaterialIntroView show() {
            view.showNow();
            return view;
        }
    }
}

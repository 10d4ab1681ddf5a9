/*
 * Shows a sequence of help tips in a rectangular panel that is moved and resized for each step,
 * with triangular arrows drawn from the panel edges. Callers register per-step arrow points,
 * positions and extras keyed by the 1-based step number, set the text and image resource arrays,
 * then call nextStep for each tip; a tap on the panel and the skip button also advance. nextStep
 * picks the resources for the step, rebuilds this view's layout params through buildLayoutParams,
 * and after the following layout reports the step to a HelpListener. dispatchDraw reads
 * currentStep to draw that step's arrows and the panel background beneath the children.
 */
package com.ixlevia.telmelix.visual.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Build;
import androidx.constraintlayout.widget.Guideline;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlevia.lib.R;
import com.ixlevia.telmelix.core.AppSession;
import com.ixlevia.telmelix.utils.DeviceUtils;

import java.util.ArrayList;

public class HelpView extends RelativeLayout implements View.OnClickListener {

    /**
     * Arrow points per step, keyed by the step number after nextStep has incremented currentStep,
     * so the first tip uses key 1.
     */
    private SparseArray<ArrayList<CustomPoint>> pointsByStep = new SparseArray<>();
    /**
     * Left and top margins per step, read in nextStep for the step about to show.
     */
    private SparseArray<Point> positionsByStep = new SparseArray<>();
    private SparseArray<Object> extrasByStep = new SparseArray<>();
    /**
     * Optional panel width per step; buildLayoutParams treats a missing key as Integer.MIN_VALUE
     * and keeps the current width.
     */
    private SparseIntArray widthsByStep = new SparseIntArray();
    /**
     * Steps whose imageless panel keeps its stored top margin instead of being shifted by the
     * height difference.
     */
    private SparseBooleanArray hiddenArrowSteps = new SparseBooleanArray();

    private int[] imageIds;
    private int collapsedHeight;
    private int stepCount;
    /**
     * Number of tips already shown: 0 before the first nextStep and equal to stepCount once
     * finished.
     */
    private int currentStep;
    private int width;
    private int height;
    /**
     * Inset of the panel from this view's edges, and also the half-width and depth of each arrow.
     */
    private int margin;
    private ImageView imageView;
    private TextView textView;

    private Paint blurPaint;
    private Paint fillPaint;

    private int[] textIds;

    private LinearLayout dotsContainer;
    private HelpListener listener;

    private Guideline arrowGuideline;

    public HelpView(Context context) {
        this(context, null);
    }

    public HelpView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HelpView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        View.inflate(context, R.layout.help_view_content, this);

        // A context that implements HelpListener is used by default; setListener replaces it.
        if (context instanceof HelpListener) {
            listener = (HelpListener) context;
        }

        arrowGuideline = findViewById(R.id.help_arrow_guideline);
        textView = findViewById(R.id.help_text);
        imageView = findViewById(R.id.help_image);
        dotsContainer = findViewById(R.id.help_dots);
        findViewById(R.id.help_skip).setOnClickListener(this);

        collapsedHeight = getResources().getDimensionPixelSize(R.dimen.help_collapsed_height);
        margin = getResources().getDimensionPixelSize(R.dimen.help_margin);

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(getResources().getColor(R.color.help_background));

        blurPaint = new Paint();
        blurPaint.setAlpha(128);
        // The OUTER blur draws only outside the shape, so this paint gives the shadow halo around
        // the panel and the arrows.
        blurPaint.setMaskFilter(new BlurMaskFilter(getResources().getDimensionPixelSize(R.dimen.help_shadow_radius) * 2.5f, BlurMaskFilter.Blur.OUTER));

        setClickable(true);

        // BlurMaskFilter is not applied on hardware-accelerated canvases, so this view draws in a
        // software layer.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public final void setListener(HelpListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.help_skip) {
            // skip remaining tips
            currentStep = stepCount;

            // With currentStep equal to stepCount, nextStep takes its finished branch and only
            // calls onHelpDismissed.
            nextStep();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The spec sizes, not the measured size, are kept and drive the panel and arrow geometry
        // in dispatchDraw.
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
    }

    @SuppressLint("NewApi")
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The shadow goes first so that the arrows and the panel fill lie on top of it.
        canvas.drawRect(margin, margin, width - margin, height - margin, blurPaint);

        // draw arrows
        if (pointsByStep.size() > 0 && pointsByStep.get(currentStep) != null) {
            for (CustomPoint pt : pointsByStep.get(currentStep)) {
                Path path = new Path();

                // draw vertical arrows
                if (pt.y == 0.0f) {
                    // A point with y 0 is an edge arrow: with margin 10 and x 100 at the top, the
                    // triangle is (100,0), (90,10), (110,10), its base on the panel's top edge.
                    if (pt.isTop()) {
                        path.moveTo(pt.x, 0);
                        path.lineTo(pt.x - margin, margin);
                        path.lineTo(pt.x + margin, margin);
                    } else {
                        path.moveTo(pt.x, height);
                        path.lineTo(pt.x - margin, height - margin);
                        path.lineTo(pt.x + margin, height - margin);
                    }
                } else { // draw horizontal arrows
                    // y is stored as a fraction of height, so 0.25 on a 400 px view puts the tip
                    // at y 100, with the base spanning 90 to 110 when margin is 10.
                    float y = pt.y * height;
                    if (pt.isLeft()) {
                        path.moveTo(0, y);
                        path.lineTo(margin, y - margin);
                        path.lineTo(margin, y + margin);
                    } else {
                        path.moveTo(width, y);
                        path.lineTo(width - margin, y - margin);
                        path.lineTo(width - margin, y + margin);
                    }
                }

                path.close();

                // draw shadow for an arrow
                canvas.drawPath(path, blurPaint);
                canvas.drawPath(path, fillPaint);
            }
        }

        // The panel fill starts at the margin line where the arrow bases end, so arrows and panel
        // join into one shape.
        canvas.drawRect(margin, margin, width - margin, height - margin, fillPaint);

        super.dispatchDraw(canvas);
    }

    public final int getMargin() {
        return margin;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any tap release advances; returning true keeps the DOWN event consumed so that the UP
        // arrives here.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            nextStep();
        }
        return true;
    }

    public final void addTopPoint(int p, int step, boolean isTop) {
        // A zero y marks the point as a vertical arrow for dispatchDraw; p is an x coordinate in
        // pixels.
        CustomPoint pt = new CustomPoint(p, 0);
        pt.setTop(isTop);

        ArrayList<CustomPoint> pointList = pointsByStep.get(step);
        if (pointList == null) {
            pointList = new ArrayList<>();
        }

        pointList.add(pt);
        pointsByStep.put(step, pointList);
    }

    public final void addSidePoint(int p, int step, boolean isLeft) {
        // The pixel y is stored as a fraction of the current height, so height must already be
        // measured; a p of 0 gives y 0, which dispatchDraw draws as a vertical arrow at x 0.
        CustomPoint pt = new CustomPoint(0, (float) p / height);
        pt.setLeft(isLeft);

        ArrayList<CustomPoint> pointList = pointsByStep.get(step);
        if (pointList == null) {
            pointList = new ArrayList<>();
        }

        pointList.add(pt);
        pointsByStep.put(step, pointList);
    }

    public final void setTextIds(int[] textIds) {
        this.textIds = textIds;

        if (textIds.length == 0) {
            return;
        }

        // The step count is the longest array set so far: 3 texts after 2 images gives 3 steps,
        // and the third step shows no image.
        stepCount = stepCount > 0 ? Math.max(stepCount, textIds.length) : textIds.length;

        // add dots for each step if more than one step exists
        if (dotsContainer.getChildCount() < stepCount && stepCount > 1) {
            for (int i = dotsContainer.getChildCount(); i < stepCount; i++) {
                ImageView dotView = new ImageView(getContext());
                dotView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                dotView.setImageDrawable(getResources().getDrawable(R.drawable.help_dot));
                dotView.setPadding(2, 0, 2, 10);
                dotsContainer.addView(dotView);
            }
        }
    }

    public final void setImageIds(int[] imageIds) {
        this.imageIds = imageIds;

        if (imageIds == null || imageIds.length == 0) {
            return;
        }

        // Same rule as setTextIds; a null or empty array leaves the step count unchanged.
        stepCount = stepCount > 0 ? Math.max(stepCount, imageIds.length) : imageIds.length;

        // add dots for each step if more than one step exists
        if (dotsContainer.getChildCount() < stepCount && stepCount > 1) {
            for (int i = dotsContainer.getChildCount(); i < stepCount; i++) {
                ImageView dotView = new ImageView(getContext());
                dotView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                dotView.setImageDrawable(getResources().getDrawable(R.drawable.help_dot));
                dotView.setPadding(2, 0, 2, 10);
                dotsContainer.addView(dotView);
            }
        }
    }

    public final boolean isFinished() {
        // True after the last tip, after a skip, and right after reset, which sets stepCount to 0.
        return currentStep >= stepCount;
    }

    public final void putExtra(int step, Object o) {
        extrasByStep.put(step, o);
    }

    public final void nextStep() {
        // Every call once finished, from a tap or from skip, calls onHelpDismissed again.
        if (isFinished()) {
            if (listener != null) {
                listener.onHelpDismissed();
            }
            return;
        }

        // change dots for each step if more than one step exists
        for (int i = 0; i < dotsContainer.getChildCount(); i++) {
            ((ImageView) dotsContainer.getChildAt(i)).setImageDrawable(getResources().getDrawable(i == currentStep ? R.drawable.help_dot_active : R.drawable.help_dot));
        }

        // -1 marks a step with no image or no text; buildLayoutParams hides the matching view.
        int imageId = (imageIds != null && currentStep < imageIds.length) ? imageIds[currentStep] : -1;
        int textId =  textIds != null && currentStep < textIds.length ? textIds[currentStep] : -1;

        // From here on currentStep is the 1-based number of the tip being shown, the key for
        // positions, points, extras and widths.
        currentStep++;

        // change layout parameters so that HelpView is displayed in the correct position
        setLayoutParams(buildLayoutParams(imageId, textId, currentStep, positionsByStep.get(currentStep)));

        // forceLayout marks this view for a new layout pass, and invalidate redraws the arrows for
        // the new currentStep.
        forceLayout();

        invalidate();

        // notify listener when step shows
        if (listener != null) {
            // The callback runs after the next layout, so listeners see the new size and position;
            // currentStep is read at that moment.
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    listener.onStepShown(extrasByStep.get(currentStep));
                    // onStepsCompleted follows onStepShown when the step just shown is the last
                    // one.
                    if (isFinished()) {
                        listener.onStepsCompleted();
                    }
                }
            });
        }
    }

    @SuppressLint("NewApi")
    public final LayoutParams buildLayoutParams(int drawableId, int stringId, int step, Point offset) {
        // Only a step with text but no image is sized to its text.
        boolean imageless = drawableId == -1 && stringId != -1;

        if (drawableId == -1) {
            imageView.setVisibility(GONE);
            // The guideline percent is 0 without an image and 0.5 with one.
            arrowGuideline.setGuidelinePercent(0.0f);
        } else {
            arrowGuideline.setGuidelinePercent(0.5f);
            imageView.setVisibility(VISIBLE);
            imageView.setImageResource(drawableId);
        }

        if (stringId == -1) {
            textView.setVisibility(GONE);
        } else {
            textView.setVisibility(VISIBLE);
            textView.setText(stringId);
            textView.forceLayout();
        }

        // The current params object is changed in place and returned; the cast needs this view's
        // parent to be a RelativeLayout.
        LayoutParams params = (LayoutParams) getLayoutParams();

        // Without a stored position the margins, width and height stay as they were; only the
        // child views change.
        if (offset != null) {
            params.leftMargin = offset.x;
            params.topMargin = offset.y;

            if (DeviceUtils.isRtlSupported()) {
                params.setMarginStart(offset.x);
            }

            if (widthsByStep.get(step, Integer.MIN_VALUE) != Integer.MIN_VALUE) {
                params.width = widthsByStep.get(step);
            }

            if (imageless) {
                // textView's height plus margins, measured now because the new text is not laid out yet
                int boxWidth = params.width > 0 ? params.width : getWidth();
                // The text gets the panel width less four margins: a 600 px box with margin 10
                // allows at most 560 px, and a box no wider than four margins measures it
                // unconstrained.
                int textWidthSpec = boxWidth > margin * 4
                        ? MeasureSpec.makeMeasureSpec(boxWidth - margin * 4, MeasureSpec.AT_MOST)
                        : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                textView.measure(textWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                // With text 80 px high and margin 10, the panel becomes 120 px tall.
                int adjustedHeight = textView.getMeasuredHeight() + margin * 4;
                int diff = 0;

                if (!hiddenArrowSteps.get(step, false)) {
                    // diff is how much shorter the text panel is than the collapsed one: 200 minus
                    // 120 gives 80, and taller text gives a negative diff that moves the panel up.
                    diff = getResources().getDimensionPixelSize(R.dimen.help_collapsed_height) - adjustedHeight;

                    if (AppSession.isHelpCentered()) {
                        ArrayList<CustomPoint> pointList = pointsByStep.get(step);
                        boolean onTop = true;

                        if (pointList != null && !pointList.isEmpty()) {
                            CustomPoint pt = pointList.get(0);
                            // Side arrows (x 0), top arrows and steps with no points count as on
                            // top.
                            onTop = pt.x == 0 || pt.isTop();
                        }

                        if (onTop) {
                            diff >>= 1;
                        }
                    }
                }

                // make layout smaller if no image present
                params.topMargin += diff;
                // Adding diff to the top margin keeps the panel's bottom edge where the collapsed
                // panel's bottom would be; the halved diff keeps its center there instead, 40 in
                // the example.
                params.height = adjustedHeight;
            } else {
                // Steps with an image use the fixed collapsed height.
                params.height = collapsedHeight;
            }
        }

        return params;
    }

    /**
     * Saves position of the help. This position will be applied when calling {@linkplain #buildLayoutParams(int, int, int, Point)}
     */
    public final void putPosition(int x, int y, int step) {
        // step is the 1-based number nextStep uses, so the position for the first tip goes under
        // 1.
        positionsByStep.put(step, new Point(x, y));
    }

    public final void markFirstStepShown() {
        // Puts step 1 into hiddenArrowSteps, so the first tip's imageless panel is not shifted.
        hiddenArrowSteps.put(1, true);
    }

    public final int getCurrentStep() {
        return currentStep;
    }

    public final int getStepCount() {
        return stepCount;
    }

    @SuppressLint("NewApi")
    public final void reset() {
        // isFinished stays true until new arrays are set; the arrays, positions, extras, widths
        // and hidden steps are kept.
        this.currentStep = 0;
        this.stepCount = 0;

        dotsContainer.removeAllViews();

        pointsByStep.clear();

        LayoutParams params = (LayoutParams) getLayoutParams();
        params.height = collapsedHeight;
        params.topMargin = 0;

        // setMarginStart exists only from API 17.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            params.setMarginStart(0);
        }

        setLayoutParams(params);

        forceLayout();
    }

    /**
     * onStepShown and onStepsCompleted come after a new step is laid out; onHelpDismissed comes
     * when advancing past the end.
     */
    public interface HelpListener {
        void onStepShown(Object object);

        void onStepsCompleted();

        void onHelpDismissed();
    }

    /**
     * PointF with side flags: only top is read for vertical arrows (y 0), and only left for side
     * arrows.
     */
    private class CustomPoint extends PointF {
        private boolean left;
        private boolean top;

        CustomPoint(float x, float y) {
            super(x, y);
        }

        final void setLeft(boolean isLeft) {
            left = isLeft;
        }

        final void setTop(boolean isTop) {
            top = isTop;
        }

        final boolean isLeft() {
            return left;
        }

        final boolean isTop() {
            return top;
        }
    }
}

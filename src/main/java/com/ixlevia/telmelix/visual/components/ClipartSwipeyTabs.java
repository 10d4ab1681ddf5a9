/*
 * Shows a horizontal strip of tab labels that follows a ViewPager. As pages scroll, each label
 * slides between precomputed positions, so the selected label stays centred and its neighbours
 * show at the edges. setAdapter creates one child per adapter item and allocates four offset
 * arrays of that size. onMeasure fills the arrays through refreshOffsets whenever the width
 * changes, onPageScrolled blends them into tabOffsets, and onLayout places the children at
 * tabOffsets. dispatchDraw draws a fading underline under the current tab and recolours the
 * labels; nothing shows until setAdapter and onPageSelected have run.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.ixlevia.telmelix.utils.ResourceUtils;

import app.resources.ColorRes;
import app.resources.ColorRes2;
import app.resources.DimenRes;
import app.resources.ResStyleable;

import java.util.Arrays;

public class ClipartSwipeyTabs extends ViewGroup implements ViewPager.OnPageChangeListener {

    protected final String tag = "SwipeyTabs";
    private final int indicatorHeight;
    private final int indicatorColor;
    private final int normalTextColor;
    private final int selectedTextColor;
    /**
     * -1 means no page has been selected yet; dispatchDraw then draws no underline and leaves
     * label colours alone.
     */
    private int currentPos = -1;
    /**
     * Width the offsets were last computed for; -1 forces a recompute on the next measure pass.
     */
    private int lastMeasuredWidth = -1;
    /**
     * currentOffsets holds each child's left x when page currentPos is settled, prevOffsets the
     * layout for currentPos+1 and nextOffsets the layout for currentPos-1; tabOffsets holds the
     * positions actually laid out.
     */
    private int[] currentOffsets;
    private int[] prevOffsets;
    private int[] nextOffsets;
    private int[] tabOffsets;
    private boolean isRtl = false;
    private Paint indicatorPaint;
    private Paint lastLinePaint;
    private SwipeyTabsProvider adapter;

    public ClipartSwipeyTabs(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipartSwipeyTabs(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, ResStyleable.ClipartSwipeyTabs, defStyleAttr, 0);
        normalTextColor = ResourceUtils.resolveThemeAttr(context, ColorRes.clipartTabsTextColor);
        selectedTextColor = getResources().getColor(ColorRes2.clipart_tab_text_selected, null);
        indicatorColor = selectedTextColor;
        Resources res = getResources();
        indicatorHeight = a.getDimensionPixelSize(ResStyleable.ClipartSwipeyTabs_indicatorHeight, res.getDimensionPixelSize(DimenRes.clipart_tab_underline_height));
        a.recycle();
        setupView();
    }

    /**
     * Fills offsets with each child's left x for a settled page: the selected label is centred,
     * its direct neighbours are pushed to the edges with their padding off-screen, and the rest
     * are placed off-screen. An index outside the adapter sets every entry to -1. Example, width
     * 1000, every child 200 wide, no padding, index 2: child 2 gets 400, child 1 gets min(0,
     * 200)=0, child 0 gets -1200, child 3 gets max(800, 600)=800, child 4 gets 2000.
     */
    private void updateOffsets(int index, int[] offsets) {
        if (adapter == null) return;
        int adapterCount = adapter.getCount();
        if (index < 0 || index >= adapterCount) {
            Arrays.fill(offsets, -1);
            return;
        }
        // Holds the full measured width; half of it is the midpoint used to centre the selected
        // label.
        int center = getMeasuredWidth();
        {
            View view = getChildAt(index);
            if (view == null) return;
            offsets[index] = center / 2 - view.getMeasuredWidth() / 2;
        }
        {
            int pos = index - 1;
            int padding = pos;
            for (; pos >= 0; --pos) {
                TextView view = (TextView) getChildAt(pos);
                if (pos == padding) {
                    offsets[pos] = -view.getPaddingLeft();
                } else {
                    offsets[pos] = -view.getMeasuredWidth() - center;
                }
                // The min keeps each label wholly to the left of its right neighbour, so wide
                // labels never overlap.
                offsets[pos] = Math.min(offsets[pos], offsets[pos + 1] - view.getMeasuredWidth());
            }
        }
        {
            int padding = index + 1;
            int pos = padding;
            for (; pos < adapterCount; ++pos) {
                TextView view = (TextView) getChildAt(pos);
                if (view == null) continue;
                if (pos == padding) {
                    offsets[pos] = center - view.getMeasuredWidth() + view.getPaddingRight();
                } else {
                    offsets[pos] = center * 2;
                }
                view = (TextView) getChildAt(pos - 1);
                // The max keeps each label wholly to the right of its left neighbour, mirroring
                // the left-hand loop.
                offsets[pos] = Math.max(offsets[pos], offsets[pos - 1] + view.getMeasuredWidth());
            }
        }
    }

    @Override
    protected float getLeftFadingEdgeStrength() {
        return 1f;
    }

    @Override
    protected float getRightFadingEdgeStrength() {
        return 1f;
    }

    private void setupView() {
        isRtl = ResourceUtils.isRtlLayout();
        setHorizontalFadingEdgeEnabled(true);
        // Converts 35dp to pixels, rounded to nearest; for example, density 2.0 gives 70.
        setFadingEdgeLength((int)(35 * getResources().getDisplayMetrics().density + .5f));
        // Without this a ViewGroup may skip its own drawing pass, and the overridden draw would
        // not paint the bottom line.
        setWillNotDraw(false);
        indicatorPaint = new Paint();
        indicatorPaint.setColor(indicatorColor);
        lastLinePaint = new Paint();
        lastLinePaint.setColor(ContextCompat.getColor(getContext(), ColorRes2.tab_last_line));
        // Mirrors the whole strip for right-to-left layouts; setAdapter mirrors each child back so
        // the text itself still reads normally.
        if (isRtl) {
            setScaleX(-1);
        }
    }

    private void measureChildren(int widthMeasureSpec) {
        if (adapter == null) return;

        // Labels may take at most 60% of the available width; for example, 1000 px allows 600.
        int viewWidthSize = (int) (MeasureSpec.getSize(widthMeasureSpec) * 0.6);
        int adapterCount = adapter.getCount();

        for (int i = 0; i < adapterCount; i++) {
            View view = getChildAt(i);
            if (view == null) continue;

            ViewGroup.LayoutParams lp = view.getLayoutParams();
            int childWidth = MeasureSpec.makeMeasureSpec(viewWidthSize, MeasureSpec.AT_MOST);
            // The child's layout height is used as an exact size, so children need a concrete
            // pixel height in their layout params.
            int childHeight = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
            view.measure(childWidth, childHeight);
        }
    }

    private void updateEllipsize() {
        if (adapter == null) return;

        int adapterCount = adapter.getCount();
        for (int i = 0; i < adapterCount; i++) {
            TextView view = (TextView) getChildAt(i);
            if (view == null) continue;

            // Only the current label is truncated with an ellipsis; all the others keep their full
            // text.
            if (i < currentPos) {
                view.setEllipsize(null);
            } else if (i == currentPos) {
                view.setEllipsize(TextUtils.TruncateAt.END);
            } else {
                view.setEllipsize(null);
            }
        }
    }

    /**
     * Recomputes the settled layouts for the current page and both neighbours. forceUpdate, passed
     * by onMeasure, also snaps tabOffsets to the current layout. onPageSelected passes false, so
     * tabOffsets keep whatever onPageScrolled last produced.
     */
    private void refreshOffsets(boolean forceUpdate) {
        if (adapter == null) return;

        updateOffsets(currentPos, currentOffsets);
        updateOffsets(currentPos + 1, prevOffsets);
        updateOffsets(currentPos - 1, nextOffsets);
        updateEllipsize();
        if (forceUpdate) {
            int count = adapter.getCount();
            if (count >= 0) {
                try {
                    // If the adapter count has grown past the array lengths, arraycopy throws
                    // before writing anything, so tabOffsets stay as they were.
                    System.arraycopy(currentOffsets, 0, tabOffsets, 0, count);
                } catch (ArrayIndexOutOfBoundsException e) {
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
        if (adapter == null) return;

        final int adapterCount = adapter.getCount();
        int direction;
        // ViewPager reports the page at the left of the viewport. When that equals currentPos, the
        // user is moving toward the following page and labels head for prevOffsets. Otherwise
        // positionOffset falls from 1 toward 0 as the earlier page comes in, so it is inverted to
        // give progress toward nextOffsets. A zero pixel offset means the pager is settled.
        if (positionOffsetPixels != 0 && currentPos == position) {
            direction = -1;
        } else if (positionOffsetPixels != 0) {
            direction = 1;
            positionOffset = 1 - positionOffset;
        } else {
            direction = 0;
            positionOffset = 0;
        }

        for (int i = 0; i < adapterCount; i++) {
            // Guards against an adapter that now reports more items than the arrays allocated in
            // setAdapter.
            if (i >= currentOffsets.length) {
                break;
            }
            int cur = currentOffsets[i];
            int next;
            if (direction < 0) {
                next = prevOffsets[i];
            } else if (direction > 0) {
                next = nextOffsets[i];
            } else {
                next = cur;
            }
            // Linear blend with rounding; for example, cur 100, next 300 and offset 0.25 give 100
            // + (int)(50 + 0.5) = 150.
            tabOffsets[i] = (int) (cur + (int) ((next - cur) * positionOffset + 0.5f));
        }

        // The new positions take effect only in onLayout, so a layout pass is requested as well as
        // a redraw.
        requestLayout();
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (currentPos == -1 || adapter == null) {
            super.dispatchDraw(canvas);
            return;
        }
        final int bottom = getHeight() - getPaddingBottom();
        final int d = indicatorHeight;
        int left = 0;

        {
            int offsetsLen = tabOffsets.length;
            // If currentPos lies beyond the offset arrays, it is lowered to the last index and
            // keeps that value afterwards.
            if (currentPos > offsetsLen - 1) {
                if (offsetsLen > 0) {
                    while (currentPos > tabOffsets.length - 1) {
                        currentPos = currentPos - 1;
                    }
                    left = tabOffsets[currentPos];
                }
            } else {
                left = tabOffsets[currentPos];
            }
        }
        View currentTab = getChildAt(currentPos);
        if (currentTab == null) {
            return;
        }
        // Centre of the current tab rounded up for odd widths; a 201-wide tab at left 0 gives 201
        // - 100 = 101.
        int tabCenter = left + currentTab.getMeasuredWidth() - currentTab.getMeasuredWidth() / 2;
        int screenCenter = getWidth() / 2;
        // The underline fades as the tab centre moves right of the screen centre. With width 900
        // the limit is 150: a centred tab gives alpha 255, a tab 75 px right of centre gives 127,
        // and 150 px or more gives 0.
        float delta = Math.min(tabCenter - screenCenter, screenCenter / 3);
        float i = Math.abs(delta / (screenCenter / 3));
        float alpha = 1 - Math.min(i, 1f);
        indicatorPaint.setAlpha((int) (255 * alpha));
        canvas.drawRect(left, bottom - d, left + currentTab.getMeasuredWidth(), bottom, indicatorPaint);

        int adapterCount = adapter.getCount();
        // Label colours are reapplied on every draw, so a new currentPos recolours the tabs on the
        // next frame.
        for (int pos = 0; pos < adapterCount; pos++) {
            TextView view = (TextView) getChildAt(pos);
            if (view == null) continue;
            if (currentPos == pos) {
                view.setTextColor(selectedTextColor);
            } else {
                view.setTextColor(normalTextColor);
            }

        }
        super.dispatchDraw(canvas);
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawn after super.draw, so the line lies on top of the children and the fading edges.
        super.draw(canvas);
        int pos = getHeight() - getPaddingBottom();
        lastLinePaint.setAlpha(255);
        canvas.drawRect(0, pos - 1, getWidth(), pos, lastLinePaint);
    }

    @Override
    public void onPageSelected(int position) {
        currentPos = position;
        refreshOffsets(false);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (adapter == null) return;

        final int adapterCount = adapter.getCount();

        for (int pos = 0; pos < adapterCount; pos++) {
            View view = getChildAt(pos);
            if (view == null) continue;
            // Every child is placed at its tabOffsets entry horizontally and at the top padding
            // vertically.
            view.layout(tabOffsets[pos], getPaddingTop(), tabOffsets[pos]
                    + view.getMeasuredWidth(), getPaddingTop() + view.getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int viewWidthSize = MeasureSpec.getSize(widthMeasureSpec);
        measureChildren(widthMeasureSpec);
        int dH = 0;
        // The first child's height sets the strip height; with no children only the padding
        // counts.
        View child = getChildAt(0);
        if (child != null) {
            dH = child.getMeasuredHeight();
        }

        setMeasuredDimension(resolveSize(getPaddingLeft() + viewWidthSize + getPaddingRight(), widthMeasureSpec),
                resolveSize(dH + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
        // Offsets are recomputed only when the width changes, which keeps repeated measure passes
        // from resetting a scroll in progress.
        if (lastMeasuredWidth != viewWidthSize) {
            lastMeasuredWidth = viewWidthSize;
            refreshOffsets(true);
        }
    }

    public SwipeyTabsProvider getAdapter() {
        return adapter;
    }

    /**
     * Replaces all children and offset arrays. With a null adapter there are no children and the
     * arrays stay null; every method that reads them returns early when adapter is null.
     * currentPos is not reset here.
     */
    public void setAdapter(SwipeyTabsProvider adapter) {
        this.adapter = adapter;
        currentOffsets = null;
        nextOffsets = null;
        prevOffsets = null;
        tabOffsets = null;
        removeAllViews();
        if (adapter != null) {
            final int adapterCount = this.adapter.getCount();
            for (int i = 0; i < adapterCount; ++i) {
                View view = this.adapter.createTabView(i, this);
                if (isRtl) {
                    view.setScaleX(-1);
                }
                addView(view);
            }

            currentOffsets = new int[adapterCount];
            prevOffsets = new int[adapterCount];
            nextOffsets = new int[adapterCount];
            tabOffsets = new int[adapterCount];

            // Forces the next onMeasure to compute offsets for the new children.
            lastMeasuredWidth = -1;
            requestLayout();
        }
    }

    public int getCurrentPos() {
        return currentPos;
    }
}

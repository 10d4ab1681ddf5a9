/*
 * Draws a tab strip for a ViewPager in which the selected tab sits centred, its neighbours are
 * pinned to the edges and the other tabs lie off-screen. Resting x positions are computed for the
 * selected index and for the index on each side. onPageScrolled interpolates between them into
 * displayedPositions, which onLayout uses to place the tabs. dispatchDraw paints an indicator
 * whose alpha fades as the selected tab leaves the centre, and draw adds a bottom bar. setAdapter
 * must run before layout or scrolling because it sizes the position arrays. onPageSelected also
 * records the selection in session state chosen by the host activity's class.
 */
package com.ixlevia.cliparts.visual.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlevia.cliparts.session.ClipartSessionState;
import com.ixlevia.cliparts.session.DecorSessionState;
import com.ixlevia.cliparts.visual.ClipartSwipeyTabsActivity;
import com.ixlevia.cliparts.visual.DecorSwipeyTabsActivity;
import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.PSApplication;

public class ClipartSwipeyTabs extends ViewGroup implements ViewPager.OnPageChangeListener {
    protected final String TAG = "SwipeyTabs";
    private TabIndicatorProvider pagerAdapter;
    /**
     * Resting left x of each tab for selectedIndex. The next and prev arrays hold the same for
     * selectedIndex + 1 and selectedIndex - 1, and are filled with -1 when that index is out of
     * range.
     */
    private int[] tabPositions;
    private int[] nextTabPositions;
    private int[] prevTabPositions;
    /**
     * Left x that onLayout actually uses. It equals tabPositions at rest and lies between two
     * resting arrays mid-scroll.
     */
    private int[] displayedPositions;
    private int selectedIndex = -1;
    private Paint selectedPaint;
    private Paint bottomBarPaint;
    private Handler handler;

    private Context context;

    // default color
    private int indicatorColor = PSApplication.getInstance().getResources().getColor(R.color.tab_indicator_color);
    private int textColor = PSApplication.getInstance().getResources().getColor(R.color.clipart_category_name);
    private int indicatorHeight;
    /**
     * -1 forces the next measure to compute positions.
     */
    private int lastMeasuredWidth = -1;

    public ClipartSwipeyTabs(Context context) {
        this(context, null);
    }

    public ClipartSwipeyTabs(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setHandler(Handler mHandler) {
        handler = mHandler;
    }

    @SuppressLint("ResourceAsColor")
	public ClipartSwipeyTabs(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ClipartSwipeyTabs, defStyle, 0);
        // Reads the dimension at styleable index 2, falling back to tab_indicator_height.
        indicatorHeight = a.getDimensionPixelSize(2,
                PSApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.tab_indicator_height));
        a.recycle();

        initPaints();
    }

    private void initPaints() {
        setHorizontalFadingEdgeEnabled(true);
        // 35 dp rounded to pixels: at density 2.0, 70.5 truncates to 70.
        setFadingEdgeLength((int) (35 * getResources().getDisplayMetrics().density + 0.5f));
        // Without this the ViewGroup skips draw(), and the bottom bar would not be painted.
        setWillNotDraw(false);

        selectedPaint = new Paint();
        selectedPaint.setColor(indicatorColor);

        bottomBarPaint = new Paint();
        bottomBarPaint.setColor(PSApplication.getInstance().getResources().getColor(R.color.clipart_category_bottom_bar));
    }

    /**
     * Also drops the handler, so setHandler must follow each setAdapter. Adds one child per tab,
     * selects index 0 and clears lastMeasuredWidth. A null adapter leaves the strip empty with
     * null arrays.
     */
    public void setAdapter(TabIndicatorProvider adapter) {
        pagerAdapter = adapter;
        selectedIndex = -1;
        tabPositions = null;
        nextTabPositions = null;
        prevTabPositions = null;
        displayedPositions = null;
        handler = null;
        removeAllViews();
        if (pagerAdapter != null) {
            int tabCount = pagerAdapter.getCount();
            for (int i = 0; i < tabCount; i++) {
            	addView(pagerAdapter.createTabView(i, this));
            }
            selectedIndex = 0;
            tabPositions = new int[tabCount];
            nextTabPositions = new int[tabCount];
            prevTabPositions = new int[tabCount];
            displayedPositions = new int[tabCount];
            lastMeasuredWidth = -1;
            requestLayout();
        }
    }

    /**
     * Only forceLayout copies the resting positions into displayedPositions. An out-of-range index
     * ends that copy silently.
     */
    private void updateTabPositions(boolean forceLayout) {
        if (pagerAdapter != null) {
            computeTabPositions(selectedIndex, tabPositions);
            computeTabPositions(selectedIndex + 1, nextTabPositions);
            computeTabPositions(selectedIndex - 1, prevTabPositions);
            updateTabEllipsis();
            if (forceLayout) {
                final int tabCount = pagerAdapter.getCount();
                try {
                    for (int i = 0; i < tabCount; i++) {
                        // populate positions
                        displayedPositions[i] = tabPositions[i];
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    return;
                }
            }
        }
    }

    /**
     * Example with a width of 1000: a selected tab 300 wide sits at 500 - 150 = 350. A right
     * neighbour 250 wide with right padding 10 goes to 1000 - 250 + 10 = 760, and max(760, 650)
     * keeps it there. A left neighbour with padding 10 goes to -10. Further tabs go to -width-1000
     * or 2000, and the min/max steps stop any tab overlapping its inner neighbour.
     */
    private void computeTabPositions(int centerIndex, int[] tabPositions) {
        if (pagerAdapter != null) {
            int tabCount = pagerAdapter.getCount();
            if (centerIndex >= 0 && centerIndex < tabCount) {
                int gap = getMeasuredWidth();
                View selected = getChildAt(centerIndex);
                if (selected != null) {
                    tabPositions[centerIndex] = gap / 2 - selected.getMeasuredWidth() / 2;
                    TextView tab;
                    // Left of selected
                    for (int i = centerIndex - 1; i >= 0; i--) {
                        tab = (TextView) getChildAt(i);
                        if (i == centerIndex - 1) {
                            tabPositions[i] = 0 - tab.getPaddingLeft();
                        } else {
                            tabPositions[i] = 0 - tab.getMeasuredWidth() - gap;
                        }
                        tabPositions[i] = Math.min(tabPositions[i], tabPositions[i + 1] - tab.getMeasuredWidth());
                    }
                    // Right of selected
                    for (int i = centerIndex + 1; i < tabCount; i++) {
                        tab = (TextView) getChildAt(i);
                        if (tab != null) {
                            if (i == centerIndex + 1) {
                                tabPositions[i] = gap - tab.getMeasuredWidth() + tab.getPaddingRight();
                            } else {
                                tabPositions[i] = gap * 2;
                            }
                            TextView prev = (TextView) getChildAt(i - 1);
                            tabPositions[i] = Math.max(tabPositions[i], tabPositions[i - 1] + prev.getMeasuredWidth());
                        }
                    }
                }
            } else {
                for (int i = 0; i < tabPositions.length; i++) {
                    tabPositions[i] = -1;
                }
            }
        }
    }

    /**
     * Tabs left of the selection are right-aligned and tabs right of it left-aligned, so each
     * neighbour's text faces the selected tab. Only the selected tab is ellipsized.
     */
    private void updateTabEllipsis() {
        if (pagerAdapter != null) {
            TextView textView;
            int tabCount = pagerAdapter.getCount();
            for (int i = 0; i < tabCount; i++) {
                textView = (TextView) getChildAt(i);
                if (textView != null) {
                    if (i < selectedIndex) {
                        textView.setEllipsize(null);
                        textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    } else if (i == selectedIndex) {
                        textView.setEllipsize(TextUtils.TruncateAt.END);
                        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    } else if (i > selectedIndex) {
                        textView.setEllipsize(null);
                        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    }
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height comes from the first child, so all tabs are assumed equally tall. Positions are
        // recomputed and copied for display only when the width changes.
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);

        measureTabs(widthMeasureSpec, heightMeasureSpec);

        // Use the height of the first child. They should all be the same height.
        int h = 0;
        View child = getChildAt(0);
        if (child != null) {
            h = child.getMeasuredHeight();
        }

        setMeasuredDimension(resolveSize(getPaddingLeft() + parentWidth + getPaddingRight(), widthMeasureSpec),
                resolveSize(getPaddingTop() + h + getPaddingBottom(), heightMeasureSpec));

        if (lastMeasuredWidth != parentWidth) {
            lastMeasuredWidth = parentWidth;
            updateTabPositions(true);
        }
    }

    private void measureTabs(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure the width and height so our children can layout inside
        // themselves.
        if (pagerAdapter != null) {
            int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
            // Each tab may take at most 60 percent of the width, for example 600 of 1000. The
            // layout param height is used as an exact height.
            int itemWidth = (int) (parentWidth * 0.6);
            int tabCount = pagerAdapter.getCount();
            for (int i = 0; i < tabCount; i++) {
                View child = getChildAt(i);
                if (child != null) {
                    LayoutParams lp = child.getLayoutParams();
                    int childWidthSpec = MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.AT_MOST);
                    int childHeightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
                    child.measure(childWidthSpec, childHeightSpec);
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (pagerAdapter != null) {
            int tabCount = pagerAdapter.getCount();
            // Positions each tab.
            for (int i = 0; i < tabCount; i++) {
                View child = getChildAt(i);
                if (child != null) {
                    // Each tab sits at its displayed x, below the top padding, at its own measured
                    // size.
                    child.layout(displayedPositions[i], getPaddingTop(), displayedPositions[i]
                            + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
                }
            }
        }
    }

    @SuppressLint("ResourceAsColor")
    @Override
    protected void dispatchDraw(Canvas canvas) {
    	
        if (selectedIndex != -1 && pagerAdapter != null) {
        	
            int selectLeft = 0;
            // If the selection is past the last tab, selectedIndex steps down to the last index.
            // With no tabs, getChildAt returns null below and nothing is drawn.
            if (selectedIndex > displayedPositions.length - 1) {
                if (displayedPositions.length > 0) {
                    while (selectedIndex > displayedPositions.length - 1)
                        selectedIndex--;
                    selectLeft = displayedPositions[selectedIndex];
                }
            } else {
                selectLeft = displayedPositions[selectedIndex];
            }
            
            int selectTop = getHeight() - getPaddingBottom() - indicatorHeight;
            
            View child = getChildAt(selectedIndex);
            if (child == null) {
                return;
            }
            // center of the selected tab
            int selectRight = child.getMeasuredWidth() + selectLeft;
            selectRight -= child.getMeasuredWidth() / 2;
        	
            
			// Alpha falls from 255 when the tab's centre is at the strip's centre to 0 when it is
			// a third of the half-width away. Example with a width of 900: centre 450 and maxPos
			// 150; a tab centre at 525 gives dx 0.5, k 0.5 and alpha 127.
			int center = getWidth() / 2;
			int maxPos = center / 3;
			float dx = Math.abs((float) (selectRight - center) / maxPos);
			float k = 1 - Math.min(dx, 1); 
			selectedPaint.setAlpha((int) (255 * k));
			canvas.drawRect(selectLeft, selectTop, selectLeft + child.getMeasuredWidth(), selectTop + indicatorHeight, selectedPaint);

			int tabCount = pagerAdapter.getCount();
			for (int i = 0; i < tabCount; i++) {
	            TextView textView = (TextView) getChildAt(i);
	            if (textView != null) {
		            if (selectedIndex == i) {
		            	textView.setTextColor(blendColors(textColor, textColor, 1.0f - k));
		            } else {
		                textView.setTextColor(textColor);
		            }
	            }
	        }
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // Drawn after the children and the fading edges, so the one-pixel bar just above the
        // bottom padding is painted over them.
        int yOffset = getHeight() - getPaddingBottom();
        bottomBarPaint.setAlpha(255);
        canvas.drawRect(0, yOffset - 1, getWidth(), yOffset, bottomBarPaint);
    }

    @Override
    protected float getLeftFadingEdgeStrength() {
        // Both edges fade at full strength whatever the scroll state.
        return 1.0f;
    }

    @Override
    protected float getRightFadingEdgeStrength() {
        return 1.0f;
    }

    public void onPageScrollStateChanged(int state) {
    }

    /**
     * When position equals selectedIndex, tabs move from tabPositions toward nextTabPositions by
     * positionOffset. Otherwise they move toward prevTabPositions by 1 - positionOffset. Example:
     * a tab resting at 350 whose next x is -10, at offset 0.25, gives (int)(-90 + 0.5) = -89, so x
     * 261. Zero offset pixels put the tabs back at rest.
     */
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pagerAdapter != null) {
            int tabCount = pagerAdapter.getCount();
            float lo = 0f;
            int specialCase = 0;
            if (positionOffsetPixels != 0 && selectedIndex == position) {
                specialCase = -1;
                lo = positionOffset;

            } else if (positionOffsetPixels != 0 && selectedIndex != position) {
                specialCase = 1;
                lo = 1 - positionOffset;
            }
            for (int i = 0; i < tabCount && i < tabPositions.length; i++) {
                float t = 0;
                float from = tabPositions[i];
                if (specialCase < 0) {
                    t = nextTabPositions[i];
                } else if (specialCase > 0) {
                    t = prevTabPositions[i];
                } else {
                    t = tabPositions[i];
                }
                final float to = t;
                int v = (int) (((to - from) * lo) + 0.5f);
                int pos = (int) (v + from);
                displayedPositions[i] = pos;
            }
            requestLayout();
            invalidate();
        }
    }

    /**
     * The clipart host also saves the position to settings. Resting layouts are recomputed, but
     * displayedPositions changes only on the next onPageScrolled call or a width change.
     */
    public void onPageSelected(int position) {

        if (handler != null) {
            handler.sendEmptyMessage(2457);
        }

        if (context instanceof ClipartSwipeyTabsActivity) {
            ClipartSessionState.getInstance().setSelectedTab(position);
            PSApplication.getInstance().getSettings().putString("CLIPART_LAST_TAB_ID", String.valueOf(position));
        } else if (context instanceof DecorSwipeyTabsActivity) {
            DecorSessionState.getInstance().setSelectedTab(position);
        }

        selectedIndex = position;
        updateTabPositions(false);
    }
	
	/**
	 * Blends each channel linearly in the 0 to 1 range and clamps it: ratio 0 gives color1 and
	 * ratio 1 gives color2. Halfway between channel values 0 and 255 gives (int)127.5 = 127.
	 */
	private int blendColors(int color1, int color2, float ratio) {

		float a1 = Color.alpha(color1) / 255f;
		float r1 = Color.red(color1) / 255f;
		float g1 = Color.green(color1) / 255f;
		float b1 = Color.blue(color1) / 255f;
		
		float a2 = Color.alpha(color2) / 255f;
		float r2 = Color.red(color2) / 255f;
		float g2 = Color.green(color2) / 255f;
		float b2 = Color.blue(color2) / 255f;
		
	    float da = a2 - a1;
	    float dr = r2 - r1;
	    float dg = g2 - g1;
	    float db = b2 - b1;

	    float a = a1 + da * ratio;
	    float r = r1 + dr * ratio;
	    float g = g1 + dg * ratio;
	    float b = b1 + db * ratio;
	    
	    a = Math.max(Math.min(a, 1), 0);
	    r = Math.max(Math.min(r, 1), 0);
	    g = Math.max(Math.min(g, 1), 0);
	    b = Math.max(Math.min(b, 1), 0);
	    
	    return Color.argb((int)(255 * a), (int)(255 * r), (int)(255 * g), (int)(255 * b));
	}
}

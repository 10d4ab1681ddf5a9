/*
 * A horizontally scrolling AdapterView that creates children from a ListAdapter only for the
 * visible range, reusing views that scroll off either edge. Touch goes through a GestureDetector:
 * drags move currentX, flings start the Scroller, and taps or long presses are mapped to adapter
 * positions. Each onLayout compares the last laid-out offset with currentX, removes children that
 * left the viewport, adds new ones at both edges and shifts all children by the difference. A
 * visible regular item and an optional separator item are measured to derive the scroll limit
 * maxX. The scroll offset can be saved to a Parcelable and restored against a resized adapter.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.ixlevia.telmelix.R;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Implements a horizontal list.
 */
public class HorizontalListView extends AdapterView {

    protected ListAdapter adapter;
    protected Scroller scroller;
    /**
     * Scroll offset in pixels that was last applied by onLayout; the next layout shifts children
     * by the gap between this and currentX.
     */
    protected int layoutX;
    /**
     * Target scroll offset in pixels, written by drags, flings, scrollTo and restoreState and
     * clamped to 0..maxX in onLayout.
     */
    protected int currentX;
    
    /**
     * Adapter position just left of the first child, so child i shows position leftmostPosition +
     * 1 + i; -1 means the first child is position 0.
     */
    private int leftmostPosition = -1;
    /**
     * Next adapter position to load on the right, one past the last child.
     */
    private int rightmostPosition = 0;
    /**
     * Highest allowed scroll offset; starts unbounded until fillRight or scrollTo can measure
     * items.
     */
    private int maxX = Integer.MAX_VALUE;
    /**
     * Left coordinate of the first child, including any centering gap when all items fit.
     */
    private int displayOffset = 0;
    /**
     * Views removed at either edge, handed back to the adapter as convertView for the next new
     * child.
     */
    private Queue<View> recycledViews = new LinkedList<View>();
    private GestureDetector gestureDetector;
    private boolean dataChanged = false;
    private int spacing = 0;
    private boolean selectionPending = false;
    /**
     * Position that onLayout jumps to once selectionPending is set.
     */
    private int pendingSelection;
    private Animation animation;
    /**
     * Viewport width used in maxX; updated on resize or through setScreenWidth.
     */
    private int screenWidth;
    /**
     * Width plus spacing of a regular item, taken from positionChildren or a restored state, and
     * used by scrollTo, handleFling and restoreState.
     */
    private int itemWidth;
    /**
     * Measured width of the separator item, or 0 when none has been laid out; a nonzero value
     * changes the maxX and scrollTo formulas.
     */
    private int separatorWidth;
    private boolean touchEnabled = true;

    private OnItemSelectedListener itemSelectedListener;
    private OnItemClickListener itemClickListener;
    private OnFocusChangeListener focusChangeListener;
    private OnItemLongClickListener itemLongClickListener;

    /**
     * Posted by onLayout while the Scroller is still running so the next frame lays out again and
     * the animation moves on.
     */
    private Runnable layoutRunnable = new Runnable() {
        public void run() {
            requestLayout();
        }
    };

    /**
     * onChanged keeps the scroll offset and rebuilds children on the next layout; onInvalidated
     * drops the scroll offset as well.
     */
    private DataSetObserver dataSetObserver = new DataSetObserver() {

        @Override
        public void onChanged() {
            // The flags are changed under the view's lock because onLayout, which reads them, is
            // synchronized on it.
            synchronized (HorizontalListView.this) {
                dataChanged = true;
                separatorWidth = 0;
            }

            // Invalidate in case it was a data changed
            invalidate();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            resetLayout();
            invalidate();
            requestLayout();
        }

    };

    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            return HorizontalListView.this.handleDown(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return HorizontalListView.this.handleFling(e1, e2, velocityX, velocityY);
        }

        // distanceX is the previous x minus the current x, so dragging the finger left gives a
        // positive value and raises currentX.
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            synchronized(HorizontalListView.this){
                currentX += (int) distanceX;
            }
            requestLayout();

            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Only the first child under the tap gets the callbacks, and only if the adapter
            // enables that position.
            for(int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if(child != null && isEventInView(e, child) && adapter.isEnabled(leftmostPosition + 1 + i)) {
                    if (itemClickListener != null) {
                        // When the item shows a visible highlight view, that view's own click runs
                        // before the item click listener.
                        View highlight = child.findViewById(R.id.new_highlight_view_item);
                        if (highlight != null && highlight.getVisibility() == View.VISIBLE) {
                            highlight.performClick();
                        }
                        itemClickListener.onItemClick(HorizontalListView.this, child,
                                leftmostPosition + 1 + i, adapter.getItemId(leftmostPosition + 1 + i));
                    }

                    if (itemSelectedListener != null) {
                        itemSelectedListener.onItemSelected(HorizontalListView.this, child,
                                leftmostPosition + 1 + i, adapter.getItemId(leftmostPosition + 1 + i));
                    }

                    if (focusChangeListener != null) {
                        focusChangeListener.onFocusChange(child, child.isFocused());
                    }
                    break;
                } 
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // Unlike a tap, a long press does not check adapter.isEnabled for the hit position.
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                if (!isEventInView(e, child)) {
                    continue;
                }
                if (itemLongClickListener != null) {
                    itemLongClickListener.onItemLongClick(HorizontalListView.this, child, leftmostPosition + 1 + i,
                            adapter.getItemId(leftmostPosition + 1 + i));
                }
                break;
            }
        }

        // Compares the event's raw screen coordinates with the child's bounds in screen
        // coordinates, so any parent offsets cancel out.
        private boolean isEventInView(MotionEvent e, View v) {
            Rect viewRect = new Rect();
            int[] childPosition = new int[2];
            v.getLocationOnScreen(childPosition);
            int left = childPosition[0];
            int right = left + v.getWidth();
            int top = childPosition[1];
            int bottom = top + v.getHeight();
            viewRect.set(left, top, right, bottom);
            return viewRect.contains((int) e.getRawX(), (int) e.getRawY());
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        resetState(); 
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        resetState();
    }

    public HorizontalListView(Context context) {
        super(context);
        resetState();
    }
    
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        screenWidth = w;
    }


    /**
     * Puts scroll bookkeeping back to an empty list and creates a new Scroller and
     * GestureDetector, so any running fling is dropped.
     */
    private synchronized void resetState() {
        leftmostPosition = -1;
        rightmostPosition = 0;
        displayOffset = 0;
        layoutX = 0;
        currentX = 0;
        maxX = Integer.MAX_VALUE;
        scroller = new Scroller(getContext());
        gestureDetector = new GestureDetector(getContext(), gestureListener);
    }

    /**
     * Set current screen width
     * @param width new screen width
     */
    public void setScreenWidth(int width) {
        this.screenWidth = width;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        itemSelectedListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        focusChangeListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    @Override
    public Adapter getAdapter() {
        return getListAdapter();
    }

    public ListAdapter getListAdapter() {
        return adapter;
    }

    public View getSelectedView() {
        return null;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        setAdapter((ListAdapter) adapter);
    }
    
    /**
     * The old adapter stops notifying this view before the new one is registered; resetLayout then
     * clears all children and restarts from offset 0.
     */
    public void setAdapter(ListAdapter adapter) {
        if(this.adapter != null)
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        this.adapter = adapter;
        this.adapter.registerDataSetObserver(dataSetObserver);
        
        resetLayout();
    }
    
    /**
     * separatorWidth is cleared so it is measured again from the new data.
     */
    private synchronized void resetLayout(){
        separatorWidth = 0;
        resetState();
        removeAllViewsInLayout();
        requestLayout();
        forceLayout();
    }
    
    /**
     * Takes effect at the end of the next onLayout, once children and itemWidth exist.
     */
    @Override
    public void setSelection(int position) {
        pendingSelection = position;
        selectionPending = true;
    }

    /**
     * Children default to filling the parent; width is capped at the list width and height is
     * forced to the list height.
     */
    private void addAndMeasureChild(final View child, int viewPos) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if(params == null) {
            params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        }
        
        addViewInLayout(child, viewPos, params, true);
        child.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
    }
    
    /**
     * Order matters: rebuild after data changes, take the Scroller's position, clamp, then remove,
     * fill and place children with one dx before storing layoutX.
     */
    @Override
    protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        
        
        if(adapter == null){
            return;
        }
        
        // Children are discarded but the old offset is kept, so the list refills at the same
        // scroll position with the new data.
        if(dataChanged){
            int oldCurrentX = layoutX;
            resetState();
            removeAllViewsInLayout();
            currentX = oldCurrentX;
            dataChanged = false;
        }
        
        // While a fling or scrollTo animation runs, the Scroller's current x replaces currentX.
        if(scroller.computeScrollOffset()){
            int scrollx = scroller.getCurrX();
            currentX = scrollx;
        }
        
        // Reaching either bound stops the Scroller so the animation does not keep pushing past the
        // edge.
        if(currentX <= 0){
            currentX = 0;
            scroller.forceFinished(true);
        }        
        if(currentX >= maxX){
            currentX = maxX;
            scroller.forceFinished(true);
        }
        
        // Positive dx moves children right; for example layoutX 100 and currentX 130 give dx -30,
        // shifting every child 30 px left.
        int dx = layoutX - currentX;

        removeOffscreenViews(dx);
        fillEdges(dx);
        positionChildren(dx);
        
        layoutX = currentX;
        
        if(!scroller.isFinished()){
            post(layoutRunnable);
        }
        
        if(selectionPending){
            selectionPending = false;
            jumpToPosition(pendingSelection);
        }
    }

    /**
     * Fills the right side first from the last child's right edge, then the left side from the
     * first child's left edge; with no children both start at 0.
     */
    private void fillEdges(int dx) {
        View child = getChildAt(getChildCount() - 1);
        int edge = 0;
        if(child != null)
            edge = child.getRight();
        fillRight(edge, dx);
        
        child = getChildAt(0);
        edge = 0;
        if(child != null){
            // When count times a regular item's width is less than the list width, the children
            // are centered; width 1000 with three 200-px children and no spacing gives (1000 -
            // 600) >> 1 = 200.
            if (child.getId() != R.id.separator_layout
                    && adapter.getCount() * child.getMeasuredWidth() < getWidth()) {
                displayOffset = (getWidth() - getChildCount() * (child.getMeasuredWidth() + spacing)) >> 1;
            }
            edge = child.getLeft();
        }
        fillLeft(edge, dx);
        
    }
    
    /**
     * Appends children until the right edge passes the list width after the shift or the adapter
     * runs out, then recomputes maxX.
     */
    private void fillRight(int rightEdge, int dx) {
        while(rightEdge + dx < getWidth() && rightmostPosition < adapter.getCount()){
            
            // A view from the recycle queue is passed as convertView; poll returns null when the
            // queue is empty.
            View child = adapter.getView(rightmostPosition, recycledViews.poll(), this);
            addAndMeasureChild(child, -1);
            
            rightEdge += (child.getMeasuredWidth() + spacing);

            if (child.getId() == R.id.separator_layout) {
                separatorWidth = child.getMeasuredWidth();
            }
            rightmostPosition++;
        }

        int count = adapter.getCount();
        // The scroll limit is computed once the last item is loaded, or again while it is still 0.
        // w is the measured width of a regular item, without spacing. A separator is counted once, at its
        // own width.
        if (count > 0 && ((rightmostPosition - 1 == count - 1) || maxX == 0)) {
            // For example 10 items, width 100, spacing 10 and screen 500 give 110 * 10 - 500 =
            // 600; with a 40-px separator, 9 * 110 + 40 + 10 - 500 = 540.
            int w = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View v = getChildAt(i);
                if (v != null && v.getId() != R.id.separator_layout) {
                    w = v.getMeasuredWidth();
                    break;
                }
            }
            if (w != 0) {
                if (separatorWidth != 0) {
                    maxX = (count - 1) * (spacing + w) + separatorWidth + spacing - screenWidth;
                } else {
                    maxX = (spacing + w) * count - screenWidth;
                }
            }
        }

        // Content narrower than the screen yields a negative limit, which is clamped so no
        // scrolling is possible.
        if(maxX < 0){
            maxX = 0;
        }
        
    }

    /**
     * Prepends children while space remains left of 0 and positions remain, moving displayOffset
     * back by each new child's width so the old first child stays put.
     */
    private void fillLeft(int leftEdge, int dx) {
        while(leftEdge + dx > 0 && leftmostPosition >= 0){
            View child = adapter.getView(leftmostPosition, recycledViews.poll(), this);
            addAndMeasureChild(child, 0);
            leftEdge -= (child.getMeasuredWidth() + spacing);
            leftmostPosition--;
            displayOffset -= (child.getMeasuredWidth() + spacing);

            if (child.getId() == R.id.separator_layout) {
                separatorWidth = child.getMeasuredWidth();
            }
        }
    }
    
    /**
     * Left side: a child whose right edge would be at or left of 0 leaves, and its width moves
     * displayOffset to where the next child starts. Right side: a child whose left edge would be
     * at or past the list width leaves.
     */
    private void removeOffscreenViews(int dx) {
        View child = getChildAt(0);
        while(child != null && child.getRight() + dx <= 0){
            displayOffset += child.getMeasuredWidth() + spacing;
            recycledViews.offer(child);
            removeViewInLayout(child);
            leftmostPosition++;
            child = getChildAt(0);
        }

        
        child = getChildAt(getChildCount() - 1);
        while(child != null && child.getLeft() + dx >= getWidth()){
            recycledViews.offer(child);
            removeViewInLayout(child);
            rightmostPosition--;
            child = getChildAt(getChildCount() - 1);
        }
    }

    /**
     * Lays out children left to right from displayOffset plus dx; each slot is the measured width
     * plus spacing, and the next left also adds the child's right padding.
     */
    private void positionChildren(int dx) {
        int childCount = getChildCount();

        if(childCount > 0){
            displayOffset += dx;
            int left = displayOffset;
            for(int i = 0; i < childCount; i++){
                View child = getChildAt(i);
                int childWidth = child.getMeasuredWidth() + spacing;
                child.layout(left, 0, left + childWidth, child.getMeasuredHeight());
                left += (child.getPaddingRight() + childWidth);
                // A child whose slot width differs from separatorWidth is taken as a regular item,
                // so itemWidth ends as the last such child's width.
                if (childWidth != separatorWidth) {
                    itemWidth = childWidth;
                }
            }
        }
    }
    
    /**
     * Scroll to the specified item position
     * @param position (in items)
     */
    public synchronized void scrollToPosition(final int position) {
        scrollToPositionDelayed(position, 30);
    }

    /**
     * Scroll to the specified item position after a delay
     * @param position (in items)
     * @param delay (in milliseconds)
     */
    public synchronized void scrollToPositionDelayed(final int position, int delay) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                jumpToPosition(position);
            }
        }, delay);
    }
    
    /**
     * Scroll to the specified item position immediately
     * @param position (in items)
     */
    public synchronized void jumpToPosition(int position) {
        scrollTo(position, 0);
    }
    
    /**
     * Scroll to the specified item position
     * @param position to (in items)
     * @param duration of animation (in milliseconds)
     */
    @Override
    public synchronized void scrollTo(int position, int duration) {
        if (!isInEditMode()) {
            if (separatorWidth != 0) {
                maxX = (adapter.getCount() - 1) * (itemWidth) - screenWidth + separatorWidth;
            } else {
                maxX = adapter.getCount() * (itemWidth) - screenWidth;
            }
        }
        if(maxX < 0){
            maxX = 0;
        }
        int scrollPositionX;
        // With itemWidth 110, 10 items, screen 500 and no separator, maxX is 600: position 3 gives
        // 330, position 7 gives 770, which is clamped to 600.
        if (position * itemWidth > maxX) {
            scrollPositionX = maxX;
        } else {
            // The separator occupies one slot at its own width, so position 3 with a 40-px
            // separator starts at 2 * 110 + 40 = 260.
            if (separatorWidth != 0 && position > 0) {
                scrollPositionX = (position - 1) * itemWidth + separatorWidth;
            } else {
                scrollPositionX = position * itemWidth;
            }
        }
        // The Scroller animates from the current offset, and onLayout reads its position each
        // frame; currentX is set to the target meanwhile.
        scroller.startScroll(currentX, 0, scrollPositionX - currentX, 0, duration);
        currentX = scrollPositionX;
        requestLayout();
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!touchEnabled) {
            return false;
        }
        boolean handled = super.dispatchTouchEvent(ev);
        handled |= gestureDetector.onTouchEvent(ev);
        return handled;
    }
    
    /**
     * Returns false without flinging when all items fit on screen; otherwise the fling is bounded
     * to 0..maxX.
     */
    protected boolean handleFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        synchronized(HorizontalListView.this) {
            if (adapter.getCount() * itemWidth < screenWidth) {
                return false;
            }
            // Velocity is negated because a rightward finger movement should lower the scroll
            // offset.
            scroller.fling(currentX, 0, (int)-velocityX, 0, 0, maxX, 0, 0);
        }
        requestLayout();

        return true;
    }

    /**
     * A new touch stops any running fling or scroll animation at its current position.
     */
    protected boolean handleDown(MotionEvent e) {
        scroller.forceFinished(true);
        return true;
    }
    
    /**
     * Set horizontal spacing between items
     * @param spacing (in pixels)
     */
    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }
    
    /*
     * Cancels animation
     */
    public void cancelAnimation() {
        if (animation != null) {
            animation.cancel();
        }
    }
    
    /**
     * Set next X scroll position
     * @param nextX position (in pixels)
     */
    public void setNextX(int nextX) {
        // The next layout clamps the value to 0..maxX.
        currentX = nextX;
        requestLayout();
    }
    
    /**
     * Enable or disable touch events
     * @param isEnable
     */
    public void setTouchEnable(boolean isEnable) {
        touchEnabled = isEnable;
    }
    
    /*
     * Returns the saved scroll state of the list
     */
    public Parcelable saveState() {
        SavedState ss = new SavedState(super.onSaveInstanceState());
        ss.scrollX = currentX;
        ss.adapterCount = getListAdapter() != null ? getListAdapter().getCount() : 0;
        ss.itemWidth = itemWidth;
        return ss;
    }
    
    /*
     * Restores the saved scroll state, adjusted for the current adapter size
     * @param state, adapterSize
     */
    public void restoreState(Parcelable state, int adapterSize) {
        SavedState ss = (SavedState) state;

        currentX = ss.scrollX;
        itemWidth = ss.itemWidth;
        if (ss.adapterCount > 0 && adapterSize > 0 && itemWidth > 0) {
            currentX -= (ss.adapterCount - adapterSize) * itemWidth;
        }
        requestLayout();
    }

    /**
     * Returns the adapter position following the rightmost loaded item.
     * @return next position to be loaded on the right
     */
    public int getLastLoadedPosition() {
        return rightmostPosition;
    }

    /**
     * Holds the scroll state saved by saveState()
     */
    static class SavedState extends BaseSavedState {
        int scrollX;
        int adapterCount;
        int itemWidth;
        /**
         * Constructor called from HorizontalListView#saveState()
         */
        SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Constructor called from CREATOR
         */
        private SavedState(Parcel in) {
            // Fields are read in the same order writeToParcel writes them; changing one order
            // without the other corrupts the restored values.
            super(in);
            scrollX = in.readInt();
            adapterCount = in.readInt();
            itemWidth = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(scrollX);
            out.writeInt(adapterCount);
            out.writeInt(itemWidth);
        }

        public static final Parcelable.Creator<SavedState> CREATOR
                  = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
    
}

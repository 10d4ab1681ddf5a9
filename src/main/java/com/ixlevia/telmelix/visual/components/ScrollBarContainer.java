package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import listeners.CustomScrollBarListener;
import listeners.CustomScrollBarValueListener;
import listeners.FragmentCallbackC;

/**
 * The slider that BottomBar adds for an operation: a frame around one CustomScrollBar, which
 * shows the value of index 0. An operation that edits more than one value at once (a sticker's
 * alpha and its border width) keeps the others here under their index.
 */
public class ScrollBarContainer extends FrameLayout {

    public final CustomScrollBar scrollBar;

    private final SparseArray<Float> values = new SparseArray<>();

    public ScrollBarContainer(Context context) {
        this(context, null);
    }

    public ScrollBarContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        scrollBar = new CustomScrollBar(context, attrs);
        addView(scrollBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** The bar inside carries the id too: the panels tell their sliders apart by the id of the CustomScrollBar they are told of. */
    @Override
    public void setId(int id) {
        super.setId(id);
        scrollBar.setId(id);
    }

    public void setListener(CustomScrollBarListener listener) {
        scrollBar.setCustomScrollBarListener(listener);
    }

    public void setValueListener(CustomScrollBarValueListener listener) {
        scrollBar.setCustomScrollBarValueListener(listener);
    }

    public void setOnValueChangeListener(FragmentCallbackC listener) {
        scrollBar.setOnProgressChangeListener(listener);
    }

    public void setOperation(int operation) {
        scrollBar.setOperation(operation);
    }

    public void setValueByIndex(float value) {
        setValueByIndex(0, value);
    }

    /**
     * Index 0 moves the scroll bar; other indexes only keep the value.
     */
    public void setValueByIndex(int index, float value) {
        values.put(index, value);
        if (index == 0) {
            scrollBar.setValue(value);
            scrollBar.invalidate();
        }
    }

    /**
     * Index 0 reads the bar's position once it is laid out, so a drag is seen; before that, and for
     * the other indexes, the last value set (0 if none).
     */
    public float getValueByIndex(int index) {
        if (index == 0 && scrollBar.getWidth() > 0) {
            return scrollBar.getProgressFloat();
        }
        return values.get(index, 0f);
    }

    public int getProgress() {
        return scrollBar.getProgress();
    }

    public float getProgressFloat() {
        return scrollBar.getProgressFloat();
    }
}

/*
 * Lays out clickable text tags in wrapping rows. setTags builds one padded TextView for each Tag
 * and stores the Tag on its view. onMeasure and onLayout both walk the children through
 * placeChildren: the first measures them and totals the height, and the second positions them from
 * those same measurements. setFilter shows or hides tag views, and onClick passes the tapped
 * view's Tag to the listener.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.resources.ResStyleable;
import com.ixlevia.telmelix.data.Tag;

import java.util.List;
import java.util.Locale;

public class TagLayout extends RelativeLayout implements View.OnClickListener{

    /**
     * Background color read from the tagColor style attribute. The default of 0 leaves tag views
     * without a background.
     */
    private int tagColor;

    private TagClickListener tagClickListener;

    public interface TagClickListener {
        void onTagClick(Tag tag, String keyword);
    }

    public TagLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readStyle(context, attrs, defStyleAttr);
    }

    private void readStyle(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = context.obtainStyledAttributes(attrs, ResStyleable.TagLayout, defStyle, 0);
        tagColor = a.getColor(ResStyleable.TagLayout_tagColor, 0);
        a.recycle();
    }

    /**
     * Counts every child, including tags hidden by setFilter.
     */
    public Integer getTagsCount() {
    	return getChildCount();
    }

    @Override
    public void onClick(View v) {
        if (tagClickListener != null && v.getTag() != null) {
            // From here the keyword argument is always null, and views without a tag are ignored.
            tagClickListener.onTagClick((Tag) v.getTag(), null);
        }
    }

    public void setTagClickListener(TagClickListener tagClickListener) {
        this.tagClickListener = tagClickListener;
    }

    /**
     * One view a tag, in the given order, wrapped into rows; a tap reports its tag through onClick.
     */
    public void setTags(List<Tag> tags) {
        removeAllViews();
        // Gives 8 dp of vertical and 16 dp of horizontal padding, converted to pixels with the
        // screen density.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        for (Tag tag : tags) {
            TextView view = new TextView(getContext());
            view.setText(tag.getDisplayName());
            view.setPadding(padding * 2, padding, padding * 2, padding);
            if (tagColor != 0) {
                view.setBackgroundColor(tagColor);
            }
            view.setTag(tag);
            view.setOnClickListener(this);
            addView(view);
        }
    }

    /** Rows left to right, a new row when the next tag doesn't fit; hidden (filtered) tags take no room. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = placeChildren(width, false);
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        placeChildren(r - l, true);
    }

    /**
     * Runs in two modes so that measuring and layout place tags the same way. With layout false it
     * measures each child at most the given width, and with layout true it positions children
     * using the sizes from that measuring pass. A tag wider than the row still starts at x 0 on
     * its own row, because a wrap needs x above 0. Example at density 1, width 300, three tags 120
     * wide: the first two start at x 0 and 126, and the third would end at 372, so it wraps to y =
     * first row height + 6. The result is the total height used.
     */
    private int placeChildren(int width, boolean layout) {
        int gap = (int) (6 * getResources().getDisplayMetrics().density);
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            if (!layout) {
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > 0 && x + w > width) {
                x = 0;
                y += rowHeight + gap;
                rowHeight = 0;
            }
            if (layout) {
                child.layout(x, y, x + w, y + h);
            }
            x += w + gap;
            rowHeight = Math.max(rowHeight, h);
        }
        return y + rowHeight;
    }

    /**
     * Shows only the tag views whose tag name contains the filter, ignoring case; an empty or null
     * filter shows them all. Children without a Tag are left as they are.
     */
    public void setFilter(String filter) {
        String needle = filter == null ? "" : filter.trim().toLowerCase(Locale.ROOT);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getTag() instanceof Tag) {
                String name = ((Tag) child.getTag()).getDisplayName().toLowerCase(Locale.ROOT);
                child.setVisibility(needle.isEmpty() || name.contains(needle) ? View.VISIBLE : View.GONE);
            }
        }
    }
}

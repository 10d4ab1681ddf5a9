package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import app.resources.ResStyleable;
import com.ixlevia.telmelix.data.Tag;

import java.util.Locale;

public class TagLayout extends RelativeLayout implements View.OnClickListener{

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
        // Defaults to 0 when the attribute is absent. The TypedArray must be recycled after
        // reading.
        tagColor = a.getColor(ResStyleable.TagLayout_tagColor, 0);
        a.recycle();
    }

    public Integer getTagsCount() {
    	return getChildCount();
    }

    @Override
    public void onClick(View v) {
        // Only children whose view tag is set are reported, and that tag must be a Tag or the cast
        // throws. The keyword is always null from this path.
        if (tagClickListener != null && v.getTag() != null) {
            tagClickListener.onTagClick((Tag) v.getTag(), null);
        }
    }

    public void setTagClickListener(TagClickListener tagClickListener) {
        this.tagClickListener = tagClickListener;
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

package com.ixlevia.telmelix.visual.adapter;

import android.content.Context;

import com.ixlevia.telmelix.visual.adapters.ChannelAdapter;

/**
 * The selective-colour screen's list of colour ranges beside the photo on large screens: the same
 * nine ranges as the bottom bar's list, a click reporting the range's id.
 */
public class CategoryAdapter2 extends ChannelAdapter {
    public CategoryAdapter2(Context context) {
        super(context);
    }
}

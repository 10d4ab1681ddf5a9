/*
 * Serializable holder for a width, a list of line items and one loading background, declared as
 * private fields with no accessors.
 */
package com.ixlevia.telmelix.main;

import com.ixlevia.telmelix.utils.LoadingImageBackground;

import java.io.Serializable;
import java.util.List;

public class LineDataHolder implements Serializable {
    private int mWidth;
    private List<LineItem> mItems;
    private LoadingImageBackground mLoadingImageBackground;
}

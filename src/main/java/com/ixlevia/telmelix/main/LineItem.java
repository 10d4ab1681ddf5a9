/*
 * Serializable line entry made of a path, a height and a loading background, all public fields
 * that callers set directly.
 */
package com.ixlevia.telmelix.main;

import com.ixlevia.telmelix.utils.LoadingImageBackground;

import java.io.Serializable;

public class LineItem implements Serializable {
    public String mPath;
    public int mHeight;
    public LoadingImageBackground mLoadingImageBackground;
}

/*
 * Collects the settings for loading one image from a URL into an ImageView through chained
 * setters, each returning the same instance. A request is normally obtained from
 * ImageViewDownloadManager.with, configured with load and any limits, placeholders or listener,
 * and finished with into. into stores the target view and hands the whole object to
 * ImageViewDownloadManager.downloadAndSet, which reads the settings back through the
 * package-private getters.
 */
package com.nornera.android.ads.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.private_.ResultListener;

@ApiAccess
public class ImageRequest
{
    /**
     * Placeholder and error drawables are stored independently of these flags; a drawable is shown
     * only when its matching flag is turned on.
     */
    private static final boolean DEFAULT_SHOW_PLACEHOLDER = false;

    private static final boolean DEFAULT_SHOW_ERROR = false;

    private Context mContext;

    private ImageView mTarget;
    /**
     * Stays null until load is called; into does not check it, so a request sent without load
     * fails inside downloadAndSet, where the error is reported and false is returned.
     */
    private String mUrl = null;
    /**
     * Upper bounds passed to the downloader together with the URL; the constructor defaults them
     * to the screen size.
     */
    private int mMaxWidth;
    private int mMaxHeight;
    private Drawable mPlaceholderDrawable = null;
    private Drawable mErrorDrawable = null;
    private boolean mMemoryCacheEnable;
    private boolean mShowPlaceholderImage = DEFAULT_SHOW_PLACEHOLDER;
    private boolean mShowErrorImage = DEFAULT_SHOW_ERROR;

    /**
     * May stay null; every place that notifies the user listener checks for null first.
     */
    private ResultListener<Void> mListener = null;

    ImageRequest(Context context)
    {
        mContext = context;
        // The memory cache is on unless memoryCacheEnable(false) turns it off.
        mMemoryCacheEnable = true;
        // Without a context there is no display to measure, so both limits become
        // Integer.MAX_VALUE and size is left unbounded. On a display 1080 by 1920 pixels, the
        // defaults are 1080 and 1920 until maxWidth or maxHeight overrides them.
        if (context != null)
        {
            // Limit the image resolution to the screen size by default
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);

            mMaxWidth = displayMetrics.widthPixels;
            mMaxHeight = displayMetrics.heightPixels;
        }
        else
        {
            mMaxWidth = Integer.MAX_VALUE;
            mMaxHeight = Integer.MAX_VALUE;
        }
    }

    public ImageRequest errorDrawable(Drawable errorDrawable)
    {
        mErrorDrawable = errorDrawable;
        return this;
    }

    protected Context getContext()
    {
        return mContext;
    }

    Drawable getErrorDrawable()
    {
        return mErrorDrawable;
    }

    public ImageView getImageView()
    {
        return mTarget;
    }

    protected ResultListener<Void> getListener()
    {
        return mListener;
    }

    public int getMaxHeight()
    {
        return mMaxHeight;
    }

    public int getMaxWidth()
    {
        return mMaxWidth;
    }

    Drawable getPlaceholderDrawable()
    {
        return mPlaceholderDrawable;
    }

    protected String getUrl()
    {
        return mUrl;
    }

    boolean hasErrorImage()
    {
        return mShowErrorImage;
    }

    boolean hasPlaceholderImage()
    {
        return mShowPlaceholderImage;
    }

    /**
     * Must come after load. The result is downloadAndSet's: true only when a network download was
     * started, and false for a memory cache hit, for a URL already recorded on the view, or for an
     * error.
     */
    public boolean into(ImageView target)
    {
        mTarget = target;
        return ImageViewDownloadManager.downloadAndSet(this);
    }

    boolean isMemoryCacheEnabled()
    {
        return mMemoryCacheEnable;
    }

    public ImageRequest listener(ResultListener<Void> listener)
    {
        mListener = listener;
        return this;
    }

    /**
     * Rejects null, empty and whitespace-only URLs such as "  "; an accepted URL is stored
     * untrimmed.
     */
    public ImageRequest load(String url)
    {
        if (url == null || url.trim().length() == 0)
        {
            throw new IllegalArgumentException("Url must not be empty.");
        }

        mUrl = url;
        return this;
    }

    /**
     * No range check; the value reaches the downloader exactly as given.
     */
    public ImageRequest maxHeight(int maxHeight)
    {
        mMaxHeight = maxHeight;
        return this;
    }

    public ImageRequest maxWidth(int maxWidth)
    {
        mMaxWidth = maxWidth;
        return this;
    }

    public ImageRequest memoryCacheEnable(boolean enable)
    {
        mMemoryCacheEnable = enable;
        return this;
    }

    public ImageRequest placeholderDrawable(Drawable placeholderDrawable)
    {
        mPlaceholderDrawable = placeholderDrawable;
        return this;
    }

    public ImageRequest showErrorImage(boolean show)
    {
        mShowErrorImage = show;
        return this;
    }

    public ImageRequest showPlaceholderImage(boolean show)
    {
        mShowPlaceholderImage = show;
        return this;
    }
}

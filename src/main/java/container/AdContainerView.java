package container;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import elnetro.UnderstitialHandler;
import js.AdWebView;

/**
 * VIS.X SDK RelativeLayout container for the ad content.
 */
public class AdContainerView extends RelativeLayout {

    public AdViewCallback callback;
    public ModalViewCallback modalViewCallback;
    public UnderstitialHandler understitialHandler;
    public boolean sizeReported = false;
    public Point pendingSize;


    public AdContainerView(Context context) {
        super(context);
        initBackground();
    }

    public AdContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBackground();
    }

    public AdContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initBackground();
    }


    public final void initBackground() {
        // ensure no default background (may not be necessary often...).
        if (getBackground() == null) setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * The ad's web view replaces all current children. Any other view is appended to the existing
     * ones.
     */
    public void addContentView(View view) {
        if (view != null) {
            if (view instanceof AdWebView) {
                removeAllViews();
                addView(view);
            } else {
                // assume content in this case, and add it...
                addView(view);
            }
        }
    }

    /**
     * callback must be set before pause() or destroy(), since neither call checks it.
     */
    public void pause() {
        callback.onPause();
    }

    public void destroy() {
        callback.onDestroy();
    }

    /**
     * A container that has no layout params yet gets LinearLayout params. Otherwise the existing
     * params are changed in place and set again, which requests a new layout.
     */
    public void setSize(int width, int height) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new LinearLayout.LayoutParams(width, height);
        } else {
            layoutParams.width = width;
            layoutParams.height = height;
        }
        setLayoutParams(layoutParams);
    }

    public ModalViewCallback getModalViewCallback() {
        return modalViewCallback;
    }

    public UnderstitialHandler getUnderstitialHandler() {
        return this.understitialHandler;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
        // Undefined orientation values are ignored. Only landscape and portrait notify the
        // callback.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE || orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (callback != null) callback.onOrientationChanged();
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        Log.i("--->", "VisxAdViewContainer onSizeChanged(): w: " + w + " h: " + h + " old h: " + oldh + " old w: " + oldw);
        super.onSizeChanged(w, h, oldw, oldh);
        // A collapse from a nonzero size to 0x0 calls onReset when a callback is set.
        if (w == 0 && h == 0 && oldw != 0 && oldh != 0 && callback != null) callback.onReset();
        // only report size once
        if (oldw == 0 && oldh == 0 && w != 0 && h != 0 && sizeReported == false) {
            // Only the first growth from 0x0 to a nonzero size is reported. If no callback exists
            // yet, the size is kept in pendingSize and delivered by setCallback.
            sizeReported = true; // note size must be > 0 to be a valid size
            if (callback == null) {
                pendingSize = new Point(w, h);
            } else {
                // Anything the callback throws, including Errors, is logged so it does not escape
                // the layout pass.
                try {
                    callback.onSizeChanged2(w, h);
                } catch (RuntimeException e) {
                    Log.e("--->", "VIS.X SDK failed : RuntimeException.", e);
                } catch (Exception e) {
                    Log.e("--->", "VIS.X SDK failed : Caught Exception.", e);
                } catch (Error e) {
                    Log.e("--->", "VIS.X SDK failed : Uncaught Error.", e);
                }
            }
        }
    }

    public void setCallback(AdViewCallback callback) {
        this.callback = callback;
        // Delivers a size recorded before any callback existed, then clears it so it is sent only
        // once. callback must be non-null while a size is pending.
        if (pendingSize != null) {
            callback.onSizeChanged2(pendingSize.x, pendingSize.y);
            pendingSize = null;
        }
    }

    public void setModalViewCallback(ModalViewCallback modalViewCallback) {
        this.modalViewCallback = modalViewCallback;
    }


    public void setUnderstitialHandler(UnderstitialHandler understitialHandler) {
        this.understitialHandler = understitialHandler;
    }

    /** Back from the expanded screen: the view wraps its content again in its old parent. */
    public void collapse() {
        setSize(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** The interstitial screen closes: no later close reaches it. */
    public void closeSession() {
        modalViewCallback = null;
    }

    /** The interstitial screen found no ad content to show. */
    public void notifyContentMissing() {
        if (callback != null) callback.onContentMissing();
    }

    public interface AdViewCallback {
        void onDestroy();

        void onPause();

        void onSizeChanged2(int width, int height);

        void onReset();

        void onOrientationChanged();

        void onContentMissing();

    }

    public interface ModalViewCallback {
        void onModalViewClosed();
    }
}

/*
 * Fills the view with a banner image picked from drawable resources by ad size and a random entry
 * of packageSuffixes; a tap passes the matching package name to AppStoreLauncher.openApp. setupAd
 * picks the size from its flags and the screen width, then loads the first banner, adding a close
 * button in full-screen mode. After the first layout with a non-zero height, a view that is not
 * full screen passes refreshTask and 10000 to adLoader, and refreshTask passes itself again after
 * each successful load. The close button and the back key take the view out of its parent.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.utils.AppStoreLauncher;
import com.ixlevia.telmelix.utils.ResourceUtils;
import com.ixlevia.telmelix.utils.screen.ScreenMetrics;

import java.util.Random;

/**
 * View that shows a periodically refreshed banner promoting other apps.
 */
public class KGAdView extends FrameLayout implements View.OnClickListener {
    /**
     * banner id variations
     */
    private static String[] packageSuffixes = { "collageplus", "collageplus"};

    private static final class AdSize {
        int width;
        int height;
        String label;

        AdSize(int width, int height, String label) {
            this.width = width;
            this.height = height;
            this.label = label;
        }
    }

    /**
     * The label becomes part of the drawable name built in loadBanner.
     */
    public static final AdSize SIZE_320X50 = new AdSize(320, 50, "320x50");
    public static final AdSize SIZE_468X60 = new AdSize(468, 60, "468x60");
    public static final AdSize SIZE_728X90 = new AdSize(728, 90, "728x90");
    public static final AdSize SIZE_320X480 = new AdSize(320, 480, "320x480");
    public static final AdSize SIZE_480X320 = new AdSize(480, 320, "480x320");
    public static final AdSize SIZE_90X728 = new AdSize(90, 728, "90x728");

    /**
     * Full-screen banners get a close button and never start the refresh chain.
     */
    private boolean fullScreen;
    private ImageView bannerImage;

    private com.a.a.a.a_2 adLoader;

    private Random random;
    /**
     * Index into packageSuffixes, set on each load attempt and reused by onClick to build the
     * package name.
     */
    private int variantIndex;

    private AdSize adSize;

    public KGAdView(Context context) {
        super(context);
        init();
    }

    public KGAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public KGAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        random = new Random();
        adLoader = new com.a.a.a.a_2();

        setOnClickListener(this);

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener stays registered through zero-height layouts and is removed at the
                // first real one.
                if (getHeight() != 0) {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    // fullScreen is read at layout time, so setupAd must run before the first
                    // non-zero layout for a full-screen view to skip refreshing.
                    if (!fullScreen && adLoader != null) {
                        adLoader.a(refreshTask, 10000);
                    }
                }
            }
        });

        addBannerView();

        // setup for back pressing - close and remove ad view
        OnKeyListener listener = new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The back key removes the ad and is consumed; other keys pass on.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    removeAd();

                    return true;
                }

                return false;
            }
        };

        setOnKeyListener(listener);
    }

    public final void setupAd(boolean fullScreen) {
        setupAd(fullScreen, false);
    }

    public final void setupAd(boolean fullScreen, boolean rightSidebar) {
        // The sidebar size applies only on large screens; otherwise the full-screen or width rules
        // below decide.
        if (rightSidebar && PSApplication.isLargeScreen()) {
            adSize = SIZE_90X728;
        } else if (fullScreen) {
            adSize = PSApplication.isLandscape() ? SIZE_480X320 : SIZE_320X480;
            bannerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addCloseButton();
        } else {
            // The widest banner that fits is chosen: a width of 600 gives 468x60, 800 gives 728x90
            // and 400 gives 320x50.
            int w = ScreenMetrics.getScreenWidthDp(getContext());

            if (w >= 468 && w < 728) {
                adSize = SIZE_468X60;
            } else if (w >= 728) {
                adSize = SIZE_728X90;
            } else {
                adSize = SIZE_320X50;
            }
        }

        this.fullScreen = fullScreen;

        loadBanner();
    }

    private void addCloseButton() {
        // Guarded by the id, so repeated full-screen setups add only one close button.
        if (findViewById(R.id.close_view) == null) {
            int curPadding = getResources().getDimensionPixelSize(R.dimen.ad_close_padding);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);

            // END rather than RIGHT, so the button mirrors in right-to-left layouts.
            params.gravity = Gravity.END | Gravity.TOP;

            ImageView imageView = new ImageView(getContext());
            imageView.setId(R.id.close_view);
            imageView.setImageResource(R.drawable.ad_close);
            imageView.setOnClickListener(this);
            imageView.setPadding(curPadding, curPadding, curPadding, curPadding);

            addView(imageView, params);
        }
    }

    private void addBannerView() {
        if (findViewById(R.id.banner) == null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            bannerImage = new ImageView(getContext());
            bannerImage.setId(R.id.banner);
            bannerImage.setOnClickListener(this);

            addView(bannerImage, params);
        }
    }

    private boolean loadBanner() {
        // With no size set yet there is nothing to load, and returning true keeps refreshTask
        // going.
        if (adSize != null) {
            // A new random variant on every load: size 320x50 and suffix s give the name
            // banner_320x50_s.
            variantIndex = random.nextInt(packageSuffixes.length);
            int bannerId = ResourceUtils.getResourceId("banner_" + adSize.label + "_" + packageSuffixes[variantIndex], "drawable");

            // If there is a resource of the given banner
            if (bannerId > 0 && bannerImage != null) {
                bannerImage.setImageResource(bannerId);
                return true;
            }

            return false;
        } else return true;
    }

    public final void release() {
        // adLoader is null afterwards, so release can run only once, and neither the layout
        // listener nor refreshTask passes tasks to it again.
        adLoader.a();
        adLoader = null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close_view) {
            removeAd();
        } else {
            // Taps on the banner or on the view itself use the package of the current variant.
            AppStoreLauncher.openApp(getContext(), "com.ixlevia." + packageSuffixes[variantIndex]);
        }
    }

    /**
     * This view itself is removed from its parent.
     */
    public final void removeAd() {
        // The children are removed first, then the view is found in its parent by identity and
        // removed.
        removeAllViews();

        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            View view;

            for (int i = 0; i < parent.getChildCount(); i++) {
                view = parent.getChildAt(i);

                if (view == this) {
                    parent.removeView(view);
                    break;
                }
            }
        }
    }

    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // A failed load stops passing the task on.
            if (loadBanner()) {
                if (adLoader != null) {
                    adLoader.a(this, 10000);
                }
            }
        }
    };

    public static boolean hasMissingApps() {
        boolean missing = false;
        Context context = PSApplication.getInstance().getApplicationContext();

        // Stops at the first suffix whose package is not installed; the result is true if any is
        // missing.
        for (String suffix : packageSuffixes) {
            if (!PSApplication.isPackageInstalled(context, "com.ixlevia." + suffix)) {
                missing = true;

                break;
            }
        }

        return missing;
    }
}

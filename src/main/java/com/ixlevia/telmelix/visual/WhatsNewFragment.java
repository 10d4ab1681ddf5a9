/*
 * Shows a dialog of recent features. onCreateView builds a banner sized from the screen and a
 * bitmap's aspect ratio, fills the name, version and heading texts, and hands a grouped list of
 * feature entries to WhatsNewAdapter. onCreate must run first, because it stores the screen size
 * used for the banner and picks the theme. On tablets a one-shot layout listener shrinks the root
 * to the height its children need. The OK button dismisses the dialog, and onDismiss tells the
 * hosting activity when it implements DismissListener.
 */
package com.ixlevia.telmelix.visual;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.WhatsNewData;
import com.ixlevia.telmelix.utils.BitmapUtils;
import com.ixlevia.telmelix.visual.adapter.WhatsNewAdapter;

import java.util.ArrayList;
import java.util.List;

public class WhatsNewFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Screen dimensions from PSApplication, read in onCreate; the first element serves as the
     * banner width and the second bounds the banner height.
     */
    private int[] screenSize;
    /**
     * Host activity to notify on dismissal; stays null when the activity does not implement
     * DismissListener.
     */
    private DismissListener dismissListener;

    public static WhatsNewFragment newInstance() {
        return new WhatsNewFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        screenSize = PSApplication.getScreenSize(getActivity());

        // Tablets pass theme 0, which lets DialogFragment choose its default theme for the
        // no-title style; other devices use the app's no-title-bar theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, PSApplication.isTablet() ? 0 : R.style.Theme_TelmeLix_NoTitleBar);

        if (getActivity() instanceof DismissListener) {
            dismissListener = (DismissListener) getActivity();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.whats_new_fragment, null);

        final ImageView bannerLayout = (ImageView)view.findViewById(R.id.banner_view);

        int width;
        int height;
        // The bitmap that supplies the aspect ratio depends on wide screen. On wide-screen phones
        // the ratio comes from the landscape image even though the plain background is the one
        // displayed.
        if (PSApplication.isWideScreen()) {
            width = BitmapUtils.loadBitmap(getResources(), R.drawable.about_color_landscape_background).getWidth();
            height = BitmapUtils.loadBitmap(getResources(), R.drawable.about_color_landscape_background).getHeight();

            if (PSApplication.isTablet())
                bannerLayout.setImageBitmap(BitmapUtils.loadBitmap(getResources(), R.drawable.about_color_landscape_background));
            else
                bannerLayout.setImageBitmap(BitmapUtils.loadBitmap(getResources(), R.drawable.about_color_background));
        } else {
            height = BitmapUtils.loadBitmap(getResources(), R.drawable.about_color_background).getHeight();
            width = BitmapUtils.loadBitmap(getResources(), R.drawable.about_color_background).getWidth();
        }

        // Non-wide screens always show the plain background, which is the same image the ratio was
        // taken from.
        if (!PSApplication.isWideScreen())
            bannerLayout.setImageBitmap(BitmapUtils.loadBitmap(getResources(), R.drawable.about_color_background));

        // The banner keeps the bitmap's aspect ratio at full screen width, capped at one fifth of
        // screen height. For example, a 1000x400 bitmap gives coef 2.5; on a 1080x1920 screen
        // 1080/2.5 = 432 exceeds 1920/5 = 384, so the banner is 384 tall.
        float coef = (float)width/(float)height;
        int bannerHeight = (int) (screenSize[0] / coef);
        int maxHeight = screenSize[1]/5;
        if (bannerHeight > maxHeight) {
            bannerHeight = maxHeight;
        }
        RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(screenSize[0], bannerHeight);
        bannerLayout.setLayoutParams(bannerParams);

        TextView tv = (TextView)view.findViewById(R.id.name);
        tv.setText("Photo Studio");

        // On phones in landscape the name is moved to the top centre and given the smaller
        // landscape text size, replacing the layout's own rules for it.
        if (!PSApplication.isTablet() && PSApplication.isLandscape()) {
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            p.addRule(RelativeLayout.CENTER_HORIZONTAL);
            tv.setLayoutParams(p);

            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.about_fragment_name_text_size_land));
        }

        tv = (TextView)view.findViewById(R.id.version);
        tv.setText("v.2.0.9.4");

        // In the same landscape phone case, the version keeps its existing layout rules and only
        // its bottom margin and text size change.
        if (!PSApplication.isTablet() && PSApplication.isLandscape()) {
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) tv.getLayoutParams();
            p.bottomMargin = getResources().getDimensionPixelSize(R.dimen.about_fragment_version_bottom_land);
            tv.setLayoutParams(p);

            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.about_fragment_version_text_size_land));
        }

        tv = (TextView) view.findViewById(R.id.whats_new_text);
        tv.setText(String.format("%s:", getResources().getString(R.string.whats_new)));

        View btn = view.findViewById(R.id.button_ok);
        btn.setOnClickListener(this);

        // Entries are grouped under header entries, newest group first, and the adapter receives
        // them in this order.
        List<WhatsNewData> listData = new ArrayList<>();

        // Banner paths point into the app's assets folder through the file URL scheme.
        final String assetsPrefix = "file:///android_asset/";

        listData.add(WhatsNewData.createHeader("2.0.9.4"));
        listData.add(WhatsNewData.create(R.string.decor_pack_description, R.drawable.decor_normal, assetsPrefix + "packages/cdecor14.jpg", 125));

        listData.add(WhatsNewData.createHeader("2.0.9 - 2.0.9.3"));
        listData.add(WhatsNewData.create(R.string.pip_effects_2_description, R.drawable.pip_effect, assetsPrefix + "packages/seffects34.jpg", 124));
        listData.add(WhatsNewData.create(R.string.stickers_13_description, R.drawable.sticker_normal, assetsPrefix + "banners/new_stickers.jpg", 123, 0, false));
        listData.add(WhatsNewData.create(R.string.spec_effects_pack_description, R.drawable.i_eff_normal, assetsPrefix + "packages/seffects31.jpg", 119));

        listData.add(WhatsNewData.createHeader("2.0.8 - 2.0.8.2"));
        listData.add(WhatsNewData.create(R.string.pip_effects_2_description, R.drawable.pip_effect, assetsPrefix + "banners/hearts_pip_banner.jpg", 113, 0, false));

        listData.add(WhatsNewData.createHeader("2.0.6 - 2.0.7.4"));
        listData.add(WhatsNewData.create(R.string.multi_color_text_support, R.drawable.text_normal, assetsPrefix + "banners/banner_text.jpg", 0));
        listData.add(WhatsNewData.create(R.string.cut_tool_support, R.drawable.ic_cut, assetsPrefix + "banners/banner_cut.jpg", 0));
        listData.add(WhatsNewData.create(R.string.levels_tool_added, R.drawable.ic_levels));

        listData.add(WhatsNewData.createHeader("2.0.5"));
        listData.add(WhatsNewData.create(R.string.use_backgrounds_for_blend, R.drawable.background_on_off_grey, assetsPrefix + "banners/blend_backgrounds.jpg", 109, 0, false));

        listData.add(WhatsNewData.createHeader("2.0.1 - 2.0.4"));
        listData.add(WhatsNewData.create(R.string.text_by_path, R.drawable.shape_simple, assetsPrefix + "banners/banner_text_push.jpg", 0));
        listData.add(WhatsNewData.create(R.string.big_objects, R.drawable.big_decor, assetsPrefix + "banners/banner_big_objects_push.jpg", 0));
        listData.add(WhatsNewData.create(R.string.gradient_styles_support, R.drawable.gradient_off, assetsPrefix + "banners/banner_gradient_push.jpg", 0));

        ListView listView = (ListView)view.findViewById(R.id.list_view);
        listView.setAdapter(new WhatsNewAdapter(getContext(), listData));

        if (PSApplication.isTablet()) {
            // Letting the list wrap its content gives it a real height for the layout listener
            // below to sum.
            listView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

            // Once laid out, shrink the dialog to the summed height of its children
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    // Width stays 0 until the first real layout pass. Only then is the listener
                    // removed, so the resize runs exactly once.
                    if (view.getWidth() != 0) {
                        // The removal method was renamed in Jelly Bean, so older releases need the
                        // deprecated spelling.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }

                        int height = 0;
                        for (int i =0; i< view.getChildCount(); i++) {
                            View v = view.getChildAt(i);

                            // The description child counts as the list's laid-out height plus its
                            // own vertical padding rather than its own height, so the total
                            // follows the list's wrapped size.
                            if (v.getId() == R.id.whats_new_description) {
                                View l = view.findViewById(R.id.list_view);
                                height += l.getHeight() + v.getPaddingTop() + v.getPaddingBottom();
                            } else {
                                height += v.getHeight();
                            }
                        }

                        // Setting the summed height on the root shrinks the dialog to fit. The
                        // next layout pass does not retrigger this, because the listener is
                        // already removed.
                        ViewGroup.LayoutParams p = view.getLayoutParams();
                        p.height = height;
                        view.setLayoutParams(p);
                    }
                }
            });
        }

        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_ok:
                // Allowing state loss avoids an exception if the click arrives after the
                // activity's state has been saved.
                dismissAllowingStateLoss();
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The host is notified on any dismissal, not only one from the OK button.
        super.onDismiss(dialog);

        if (dismissListener != null) {
            dismissListener.onDismissed();
        }
    }

    /**
     * Implemented by a host activity that needs to know when the dialog closes; onCreate checks
     * for it.
     */
    interface DismissListener {
        void onDismissed();
    }
}

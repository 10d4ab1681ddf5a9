package com.ixlevia.telmelix.visual;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.core.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.tests.DebugActivity;
import com.ixlevia.telmelix.utils.BitmapUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * Fragment that displays information about app
 */
public class AboutFragment extends DialogFragment implements View.OnClickListener {
	private int tapCount;
	protected int[] screenSize;

	public static AboutFragment newInstance() {
		AboutFragment f = new AboutFragment();
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		screenSize = PSApplication.getScreenSize(getActivity());
		// Tablets get theme 0, which is the default dialog theme for STYLE_NO_TITLE; phones get a
		// no-title-bar app theme.
		setStyle(STYLE_NO_TITLE, PSApplication.isTablet() ? 0 : R.style.Theme_TelmeLix_NoTitleBar);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.about_fragment, null);

		TextView tv = (TextView) v.findViewById(R.id.version);
		tv.setText("v.2.0.9.4");
		tv.setOnClickListener(this);

		tv = (TextView) v.findViewById(R.id.name);
		tv.setText("Photo Studio");
		tv.setOnClickListener(this);

		Calendar calendar = Calendar.getInstance();
		Date date = new Date(System.currentTimeMillis());
		calendar.setTime(date);

		tv = (TextView) v.findViewById(R.id.copy);
		// The year comes from the device clock each time the view is created.
		String time = calendar.get(Calendar.YEAR) + "";
		String copy = "\u00A9" + " Acme Apps " + time;
		tv.setText(copy);
		tv.setOnClickListener(this);

		tv = (TextView) v.findViewById(R.id.mail);
		tv.setText("support@acmeapps.example");
		tv.setOnClickListener(this);

		tv = (TextView) v.findViewById(R.id.site);
		tv.setText("www.acmeapps.example");
		tv.setOnClickListener(this);

		v.findViewById(R.id.fb).setOnClickListener(this);
		v.findViewById(R.id.youtube).setOnClickListener(this);
		v.findViewById(R.id.instagram).setOnClickListener(this);
		v.findViewById(R.id.twitter).setOnClickListener(this);

		final ImageView logoIcon = (ImageView)v.findViewById(R.id.banner_view);

		if (PSApplication.isTablet()) {
		    final View view = v;
		    v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @SuppressWarnings("deprecation")
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                @SuppressLint("NewApi")
                public void onGlobalLayout() {
                    // Skips layout passes in which the root has no width yet. The listener is
                    // removed only on the first pass with a real width, so sizing runs exactly
                    // once.
                    if (view.getWidth() != 0) {

                        // removeOnGlobalLayoutListener exists from Jelly Bean on; older releases
                        // only have the deprecated removeGlobalOnLayoutListener.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
			
                        int height = 0;
                        final RelativeLayout rl = (RelativeLayout)view.findViewById(R.id.content_layout);
                        ViewCompat.setElevation(rl, getResources().getDimensionPixelSize(R.dimen.elevation));
                        // Sums each visible child's height plus its top and bottom margins. For
                        // example, a 100 px child with 8 px margins and a 50 px child with none
                        // give 166 px. Gone and invisible children add nothing.
                        for (int i = 0; i < rl.getChildCount(); i++) {
                            View v = rl.getChildAt(i);

                            if (v.getVisibility() == View.VISIBLE) {
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
                                int viewH = v.getHeight() + params.topMargin + params.bottomMargin;
                                height += viewH;
                            }
                        }

                        ViewGroup.LayoutParams p = rl.getLayoutParams();
                        p.height = height;
                        rl.setLayoutParams(p);
                        // Marks the layout as needing a new layout pass with the height just set.
                        rl.forceLayout();

                        // The banner and both bottom panels take the content panel's width, so
                        // they line up with it on tablets.
                        logoIcon.getLayoutParams().width = rl.getWidth();
                        logoIcon.setImageBitmap(BitmapUtils.decodeResourceBitmap(getResources(), R.drawable.about_color_background, true));
                        logoIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        logoIcon.setAdjustViewBounds(true);

                        View borderPanel = view.findViewById(R.id.bottom_panel);
                        ViewGroup.LayoutParams params = borderPanel.getLayoutParams();
                        params.width = rl.getWidth();
                        borderPanel.setLayoutParams(params);

                        borderPanel = view.findViewById(R.id.bottom_layout);
                        params = borderPanel.getLayoutParams();
                        params.width = rl.getWidth();
                        borderPanel.setLayoutParams(params);
                    }
                }
            });
		} else {
	        if (PSApplication.isLandscape()) {
	            BitmapUtils.decodeResource(getResources(), R.drawable.about_color_landscape_background).getWidth();
	        } else {
	            BitmapUtils.decodeResource(getResources(), R.drawable.about_color_background).getWidth();
	        }
	        logoIcon.setImageBitmap(BitmapUtils.decodeResourceBitmap(getResources(), R.drawable.about_color_background, true));
		    // For example, a 1080 px wide display with a 16 px margin gives panels 1048 px wide.
		    int width = getResources().getDisplayMetrics().widthPixels;
		    width -= getResources().getDimensionPixelSize(R.dimen.margin) * 2;
		    View borderPanel = v.findViewById(R.id.bottom_panel);
		    ViewGroup.LayoutParams params = borderPanel.getLayoutParams();
            params.width = width;
            borderPanel.setLayoutParams(params);

            borderPanel = v.findViewById(R.id.bottom_layout);
            params = borderPanel.getLayoutParams();
            params.width = width;
            borderPanel.setLayoutParams(params);

		    View v1 = v.findViewById(R.id.banner_view);
		    params = v1.getLayoutParams();
            // -1 is ViewGroup.LayoutParams.MATCH_PARENT, so on phones the banner and header fill
            // their parent's width.
            params.width = -1;
            v1.setLayoutParams(params);

            v1 = v.findViewById(R.id.header_layout);
            params = v1.getLayoutParams();
            params.width = -1;
            v1.setLayoutParams(params);
		    
		}
		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.version:
			tapCount += 10;
			break;
		case R.id.name:
			tapCount += 100;
			break;
		case R.id.copy:
			tapCount++;
			if (tapCount == 322) {
				Intent intent = new Intent(getActivity(), DebugActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.mail:
			Intent testIntent = new Intent(Intent.ACTION_VIEW);
			Uri data;
			// The body gives the OS release, brand and model, followed by a blank line.
			String body = "OS: " + android.os.Build.VERSION.RELEASE + " Device: " + android.os.Build.BRAND + " " + android.os.Build.MODEL + "\n\n";
			// Builds a mailto URI with no address in the path; the subject, body and recipient are
			// passed as query parameters.
			data = Uri.parse("mailto:?subject=" + "Support request: Photo Studio (Android) v.2.0.9.4" + "&body=" + body  + "&to=support@acmeapps.example");
			testIntent.setData(data);
			startActivity(testIntent);
			break;
		case R.id.site:
			String url = "http://www.acmeapps.example";
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);
			break;
		case R.id.fb:
			// Only the package name of the target app is passed; what happens when it is not
			// installed depends on launchSocialApp.
			PSApplication.launchSocialApp(getActivity(), "com.facebook.katana");
			break;
		case R.id.youtube:
			PSApplication.launchSocialApp(getActivity(), "com.google.android.youtube");
			break;
		case R.id.instagram:
			PSApplication.launchSocialApp(getActivity(), "com.instagram.android");
			break;
		case R.id.twitter:
			PSApplication.launchSocialApp(getActivity(), "com.twitter.android");
		default:
			break;
		}
	}
}

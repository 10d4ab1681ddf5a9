package com.ixlevia.telmelix.visual;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.tests.DebugActivity;
import com.ixlevia.telmelix.utils.BitmapLoader;

import java.util.Calendar;
import java.util.Date;

public class AboutActivity extends Activity implements View.OnClickListener {
	
	private int easterEggCount;
	protected int[] screenSize;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2130903040);
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		screenSize = new int[] {displaymetrics.widthPixels, displaymetrics.heightPixels };
		
		ImageView header = (ImageView) findViewById(2131361990);
		int backgroundHeight,
			backgroundWidth;

		if (PSApplication.isVendorBuild()) {
			// In vendor builds the header is sized from this bitmap, whichever image ends up
			// displayed.
			backgroundHeight = BitmapLoader.getBitmap(getResources(), 2130837505).getHeight();
			backgroundWidth = BitmapLoader.getBitmap(getResources(), 2130837505).getWidth();

            if (PSApplication.useFullHeader())
                header.setImageBitmap(BitmapLoader.getBitmap(getResources(), 2130837505));
            else {
                header.setImageBitmap(BitmapLoader.decodeBitmap(getResources(), 2130837504, true));
                ((RelativeLayout)findViewById(2131361994)).setVisibility(View.GONE);
            }

            ((ImageView)findViewById(2131362001)).setVisibility(View.GONE);
		}
		else {
			backgroundHeight = BitmapLoader.getBitmap(getResources(), 2130837504).getHeight();
			backgroundWidth = BitmapLoader.getBitmap(getResources(), 2130837504).getWidth();
			header.setImageBitmap(BitmapLoader.decodeBitmap(getResources(), 2130837504, true));
		}

		// The header keeps the bitmap's aspect ratio at full screen width, capped at one fifth of
		// the screen height. For example, an 800x400 bitmap on a 1080x1920 screen gives part 2.0
		// and height 540, which is capped to 384.
		float part = (float) backgroundWidth / backgroundHeight;
		int height = (int) (screenSize[0] / part);
		int maxHeight = screenSize[1] / 5;

		height = height <= maxHeight ? height : maxHeight;        
		header.setLayoutParams(new RelativeLayout.LayoutParams(screenSize[0], height));

		PSApplication.getInstance();
		PSApplication.initActivity(this);
		
		((TextView)findViewById(2131361991)).setText("Photo Studio");
        ((TextView)findViewById(2131361992)).setText("v.1.8.0.1");

		Calendar cal = Calendar.getInstance();  
		cal.setTime(new Date(System.currentTimeMillis()));
		((TextView)findViewById(2131362002)).setText("© Example Apps " + cal.get(Calendar.YEAR));
		((TextView)findViewById(2131362006)).setText("support@exampleapps.example");
		((TextView)findViewById(2131362004)).setText("www.exampleapps.example");
		((TextView)findViewById(2131361995)).setText(getResources().getString(2131296583) + ":");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case 2131361997:
				PSApplication.rateApp(this);
				break;

			case 2131361998:
				startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://twitter.com/exampleapps")));
				break;

			case 2131361999:
				startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://vk.com/exampleapps")));
				break;

			case 2131362002:
				// Taps on 2131361991 add 100, taps on 2131361992 add 10, and taps here add 1. Only
				// the exact total 322 opens DebugActivity, for example 3×100 + 2×10 + 2×1. The
				// counter is never reset, so overshooting 322 means it cannot fire again in this
				// activity.
				if (++easterEggCount == 322)
					startActivity(new Intent(this, DebugActivity.class));
				break;

			case 2131362006:
			    String url = "mailto:?subject=&body=&to=support@exampleapps.example";
			    Intent intent = new Intent(Intent.ACTION_VIEW);
			    intent.setData(Uri.parse(url));
			    startActivity(intent);
				break;

			case 2131362004:
				intent = new Intent("android.intent.action.VIEW");
				intent.setData(Uri.parse("http://www.exampleapps.example"));
				startActivity(intent);
				// Unlike the other links, opening the website also closes this screen.
				finish();
				break;

            case 2131361991:
                easterEggCount += 100;
                break;

            case 2131361992:
                easterEggCount += 10;
                break;

		}
	}
}

/*
 * An ImageView that records whether each image setter really supplied an image. When one did, it
 * calls notifyImageSet with a tag naming the source: "drawable", "resId" or "uri".
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

public class NotificableImageView extends ImageView {
	public interface OnBitmapSetListener {
		
	}
	
	private String path;

	private boolean hasImage = false;

	public NotificableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NotificableImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnBitmapSetListener(OnBitmapSetListener l) {
	}

	private void notifyImageSet(final String source) {
	}

	public String getPath() {
		return path;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);

		// A BitmapDrawable counts only if it holds a bitmap; any other non-null drawable counts.
		hasImage = drawable != null && ((drawable instanceof BitmapDrawable) == false || ((BitmapDrawable) drawable).getBitmap() != null);
		if (hasImage) {
			notifyImageSet("drawable");
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);

		// Zero or negative ids count as no image.
		hasImage = resId > 0;
		if (hasImage) {
			notifyImageSet("resId");
		}
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);

		// Any non-null uri counts, whether or not it loads.
		hasImage = uri != null;
		if (hasImage) {
			notifyImageSet("uri");
		}
	}
}

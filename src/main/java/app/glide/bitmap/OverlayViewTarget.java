/*
 * Glide target that splits one loaded image into two equal halves for an OverlayImageView: the
 * left half becomes the image and the right half the overlay. On failure it clears the view and shows the
 * error drawable as the background, and the placeholder callback does nothing.
 */
package app.glide.bitmap;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ixlevia.telmelix.visual.components.OverlayImageView;

public class OverlayViewTarget extends CustomViewTarget<OverlayImageView, Drawable> {

    public OverlayViewTarget(OverlayImageView view) {
        super(view);
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        view.clear();
        view.setBackground(errorDrawable);
    }

    @Override
    protected void onResourceCleared(@Nullable Drawable placeholder) {

    }

    @Override
    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
        if (resource instanceof BitmapDrawable) {
            Bitmap originalBitmap = ((BitmapDrawable) resource).getBitmap();

            // the left half is the image, the right half is the overlay
            int leftBitmapWidth = originalBitmap.getWidth() / 2;
            // Removes any error drawable that a previous failed load left as the background before
            // the halves are shown.
            view.setBackground(null);
            // For a 200-pixel-wide bitmap, leftBitmapWidth is 100, so the image takes columns 0 to
            // 99 and the overlay columns 100 to 199, both at full height.
            view.updateImage(Bitmap.createBitmap(originalBitmap, 0, 0, leftBitmapWidth, originalBitmap.getHeight()));
            view.updateOverlay(Bitmap.createBitmap(originalBitmap, leftBitmapWidth, 0, leftBitmapWidth, originalBitmap.getHeight()));
        } else {
            // Only a BitmapDrawable can be split, so any other drawable type ends the load with
            // this exception.
            throw new IllegalArgumentException("Something went wrong here");
        }
    }
}

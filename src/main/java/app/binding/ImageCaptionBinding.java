/*
 * Binds the image_caption layout, rooted in a RoundedFrameLayout, to an image, a plain View under
 * the overlay id and a text view under the label id. bind checks them in that order, and the first
 * one not found ends binding with a NullPointerException carrying its resource name. inflate only
 * inflates the layout and optionally attaches it before delegating to bind.
 */
package app.binding;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.visual.layouts.RoundedFrameLayout;

import androidx.viewbinding.ViewBinding;

public final class ImageCaptionBinding implements ViewBinding {
  @NonNull
  private final RoundedFrameLayout rootView;

  @NonNull
  public final AppCompatImageView imageView;

  @NonNull
  public final View dividerView;

  @NonNull
  public final TextView textView;

  private ImageCaptionBinding(@NonNull RoundedFrameLayout rootView,
      @NonNull AppCompatImageView imageView, @NonNull View dividerView,
      @NonNull TextView textView) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.dividerView = dividerView;
    this.textView = textView;
  }

  @Override
  @NonNull
  public RoundedFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageCaptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for layout params only; attachToParent set to true needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.image_caption, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageCaptionBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup records its id and breaks here; the success path returns inside, so the
    // throw after the block runs only for a missing child.
    missingId: {
      AppCompatImageView imageView = (AppCompatImageView) ViewBindings.findChildViewById(rootView, R.id.overlay_image);
      if (imageView == null) {
        id = R.id.overlay_image;
        break missingId;
      }

      // Kept as a plain View without a cast, so a view of any type under this id is accepted.
      View dividerView = ViewBindings.findChildViewById(rootView, R.id.overlay);
      if (dividerView == null) {
        id = R.id.overlay;
        break missingId;
      }

      // A view found here that is not a TextView fails the cast with ClassCastException before the
      // null check can run.
      TextView textView = (TextView) ViewBindings.findChildViewById(rootView, R.id.label);
      if (textView == null) {
        id = R.id.label;
        break missingId;
      }

      return new ImageCaptionBinding((RoundedFrameLayout) rootView, imageView, dividerView,
          textView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

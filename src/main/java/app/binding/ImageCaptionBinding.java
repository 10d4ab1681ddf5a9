package app.binding;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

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

  /**
   * The parent only shapes layout params unless attachToParent is true, and in that case it must
   * not be null.
   */
  @NonNull
  public static ImageCaptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(2131558970, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks the image, divider and text in that order and reports only the first missing ID.
   */
  @NonNull
  public static ImageCaptionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      AppCompatImageView imageView = (AppCompatImageView) ViewBindings.findChildViewById(rootView, 2131362987);
      if (imageView == null) {
        id = 2131362987;
        break missingId;
      }

      // Kept as a plain View with no cast, so any view type under this ID is accepted.
      View dividerView = ViewBindings.findChildViewById(rootView, 2131363850);
      if (dividerView == null) {
        id = 2131363850;
        break missingId;
      }

      TextView textView = (TextView) ViewBindings.findChildViewById(rootView, 2131364155);
      if (textView == null) {
        id = 2131364155;
        break missingId;
      }

      // The root must be a RoundedFrameLayout. The cast runs only after all three children were
      // found.
      return new ImageCaptionBinding((RoundedFrameLayout) rootView, imageView, dividerView,
          textView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the selection_image layout: a RoundedFrameLayout root holding an image, a
 * SelectionImageView, an overlay view and a badge image. inflate builds the view tree, and bind
 * looks up the four children. All four are required, and bind throws a NullPointerException for
 * the first one missing in that order.
 */
package app.binding;

import com.ixlevia.telmelix.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlevia.multiselection.components.SelectionImageView;
import com.ixlevia.telmelix.visual.layouts.RoundedFrameLayout;

public final class SelectionImageBinding implements ViewBinding {

  @NonNull
  private final RoundedFrameLayout rootView;

  @NonNull
  public final AppCompatImageView imageView;

  @NonNull
  public final SelectionImageView selectionView;

  /**
   * Typed only as View, so any view class under the overlayView id satisfies bind.
   */
  @NonNull
  public final View overlayView;

  @NonNull
  public final AppCompatImageView badgeImage;

  private SelectionImageBinding(@NonNull RoundedFrameLayout rootView,
      @NonNull AppCompatImageView imageView, @NonNull SelectionImageView selectionView,
      @NonNull View overlayView, @NonNull AppCompatImageView badgeImage) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.selectionView = selectionView;
    this.overlayView = overlayView;
    this.badgeImage = badgeImage;
  }

  @Override
  @NonNull
  public RoundedFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectionImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent lends layout params only. Attaching is done by the addView below, which throws
    // NullPointerException if attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.selection_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectionImageBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its id.
    int id;
    // Lookups run as imageView, selectionView, overlayView, badgeImage. With the selection view
    // and badge both missing, the message names selectionView.
    missingId: {
      AppCompatImageView imageView = ViewBindings.findChildViewById(rootView, R.id.imageView);
      if (imageView == null) {
        id = R.id.imageView;
        break missingId;
      }

      SelectionImageView selectionView = ViewBindings.findChildViewById(rootView, R.id.selectionView);
      if (selectionView == null) {
        id = R.id.selectionView;
        break missingId;
      }

      View overlayView = ViewBindings.findChildViewById(rootView, R.id.overlayView);
      if (overlayView == null) {
        id = R.id.overlayView;
        break missingId;
      }

      AppCompatImageView badgeImage = ViewBindings.findChildViewById(rootView, R.id.badgeImage);
      if (badgeImage == null) {
        id = R.id.badgeImage;
        break missingId;
      }

      // Throws ClassCastException if the root is not a RoundedFrameLayout, even after all children
      // were found.
      return new SelectionImageBinding((RoundedFrameLayout) rootView, imageView, selectionView,
          overlayView, badgeImage);
    }
    // Reached only by break. getResourceName turns the id into a name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

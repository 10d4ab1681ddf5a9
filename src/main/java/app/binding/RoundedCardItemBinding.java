/*
 * Holds six child views of a card rooted at a RoundedConstraintLayout: two shapeable images, a
 * selection view, a divider, a progress bar and a title. inflate creates the tree and bind looks
 * up every child. All six are required, so any missing one ends binding with a
 * NullPointerException naming its resource.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.ironsource.sdk.mediation.R;
import com.ixlevia.multiselection.components.SelectionImageView;
import com.ixlevia.telmelix.visual.layouts.RoundedConstraintLayout;

public final class RoundedCardItemBinding implements ViewBinding {
  @NonNull
  private final RoundedConstraintLayout rootView;

  @NonNull
  public final ShapeableImageView thumbnail;

  /**
   * Bound from the ID overlay_image, separate from thumbnail, which uses the ID thumbnail.
   */
  @NonNull
  public final ShapeableImageView image;

  @NonNull
  public final SelectionImageView selectionView;

  @NonNull
  public final View divider;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView titleView;

  private RoundedCardItemBinding(@NonNull RoundedConstraintLayout rootView,
      @NonNull ShapeableImageView thumbnail, @NonNull ShapeableImageView image,
      @NonNull SelectionImageView selectionView, @NonNull View divider,
      @NonNull ProgressBar progressBar, @NonNull TextView titleView) {
    this.rootView = rootView;
    this.thumbnail = thumbnail;
    this.image = image;
    this.selectionView = selectionView;
    this.divider = divider;
    this.progressBar = progressBar;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public RoundedConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * The layout is inflated detached, so the parent only supplies layout params. It is then
   * attached manually when attachToParent is true, which requires a non-null parent.
   */
  @NonNull
  public static RoundedCardItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.rounded_card_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RoundedCardItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in declaration order and id is set before each one, so when several views are
      // missing, the first in this order is reported.
      id = R.id.thumbnail;
      ShapeableImageView thumbnail = ViewBindings.findChildViewById(rootView, id);
      if (thumbnail == null) {
        break missingId;
      }

      id = R.id.overlay_image;
      ShapeableImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.icon_image;
      // The view under icon_image must be a SelectionImageView. The generic lookup is cast on
      // assignment and throws ClassCastException otherwise.
      SelectionImageView selectionView = ViewBindings.findChildViewById(rootView, id);
      if (selectionView == null) {
        break missingId;
      }

      id = R.id.divider_view;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.title_view;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      // The root is cast last; a root that is not a RoundedConstraintLayout throws
      // ClassCastException.
      return new RoundedCardItemBinding((RoundedConstraintLayout) rootView, thumbnail, image,
          selectionView, divider, progressBar, titleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

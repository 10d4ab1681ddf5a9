/*
 * Binds the rounded_selection layout: a RoundedFrameLayout root with an image, a
 * SelectionImageView and a second image view. inflate creates the tree and calls bind. bind looks
 * up image_view, selection_view and selection_background in that order, all required, and throws a
 * NullPointerException naming the first absent id.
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

public final class RoundedSelectionBinding implements ViewBinding {
  @NonNull
  private final RoundedFrameLayout rootView;

  @NonNull
  public final AppCompatImageView image;

  /**
   * The view under selection_view must be a SelectionImageView or a subclass, or the assignment
   * throws ClassCastException.
   */
  @NonNull
  public final SelectionImageView selectionView;

  /**
   * Bound from the selection_background id.
   */
  @NonNull
  public final AppCompatImageView icon;

  private RoundedSelectionBinding(@NonNull RoundedFrameLayout rootView,
      @NonNull AppCompatImageView image, @NonNull SelectionImageView selectionView,
      @NonNull AppCompatImageView icon) {
    this.rootView = rootView;
    this.image = image;
    this.selectionView = selectionView;
    this.icon = icon;
  }

  @Override
  @NonNull
  public RoundedFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RoundedSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by addView below, so a null parent with attachToParent true throws there.
    View root = inflater.inflate(R.layout.rounded_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RoundedSelectionBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.image_view;
      AppCompatImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.selection_view;
      SelectionImageView selectionView = ViewBindings.findChildViewById(rootView, id);
      if (selectionView == null) {
        break missingId;
      }

      id = R.id.selection_background;
      AppCompatImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      // Example: a layout with image_view and selection_view but no selection_background breaks
      // with id set to R.id.selection_background.
      return new RoundedSelectionBinding((RoundedFrameLayout) rootView, image, selectionView, icon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

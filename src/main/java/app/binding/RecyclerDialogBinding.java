/*
 * Wraps an inflated tree rooted at a ConstraintLayout and exposes six children: an image, a
 * rounded frame, a guideline, a recycler view, a button and a title. bind resolves them by id in
 * declaration order, and all six are required. It stops at the first one that is absent and throws
 * a NullPointerException with that id's resource name. There is no inflate method, so the tree
 * must be inflated before bind is called.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ironsource.sdk.mediation.R;
import com.ixlevia.telmelix.visual.layouts.RoundedFrameLayout;

public final class RecyclerDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView image;

  /**
   * Bound from the rounded_frame id.
   */
  @NonNull
  public final RoundedFrameLayout frame;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Bound from the button_4 id.
   */
  @NonNull
  public final AppCompatButton button;

  /**
   * Bound from the title_view id.
   */
  @NonNull
  public final TextView title;

  private RecyclerDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView image, @NonNull RoundedFrameLayout frame,
      @NonNull Guideline guideline, @NonNull RecyclerView recyclerView,
      @NonNull AppCompatButton button, @NonNull TextView title) {
    this.rootView = rootView;
    this.image = image;
    this.frame = frame;
    this.guideline = guideline;
    this.recyclerView = recyclerView;
    this.button = button;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerDialogBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.image_view;
      AppCompatImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.rounded_frame;
      RoundedFrameLayout frame = ViewBindings.findChildViewById(rootView, id);
      if (frame == null) {
        break missingId;
      }

      // A Guideline is a view in the hierarchy, so it is found by id like the others, and its
      // absence also aborts binding.
      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.button_4;
      AppCompatButton button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.title_view;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Example: if image_view, rounded_frame and guideline are found but recycler_view is not,
      // the break happens with id equal to R.id.recycler_view, and button_4 and title_view are
      // never looked up.
      return new RecyclerDialogBinding((ConstraintLayout) rootView, image, frame, guideline,
          recyclerView, button, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds an already inflated list layout: an image, two text views, a rounded frame, a guideline
 * and a recycler view, all required children of a ConstraintLayout root. There is no inflate
 * method, so the caller inflates the layout and passes its root to bind. bind returns the full
 * holder or throws naming the first child it could not find.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ironsource.sdk.mediation.R;
import com.ixlevia.telmelix.visual.layouts.RoundedFrameLayout;

public final class RoundedListBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final AppCompatImageView imageView;

  public final TextView labelView;

  public final RecyclerView recyclerView;

  public final RoundedFrameLayout roundedLayout;

  public final TextView titleView;

  /**
   * A ConstraintLayout positioning helper, bound like any other child here; if it is missing, bind
   * throws.
   */
  public final Guideline guideline;

  private RoundedListBinding(ConstraintLayout rootView, AppCompatImageView imageView,
      TextView labelView, RoundedFrameLayout roundedLayout,
      Guideline guideline, RecyclerView recyclerView, TextView titleView) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.labelView = labelView;
    this.roundedLayout = roundedLayout;
    this.guideline = guideline;
    this.recyclerView = recyclerView;
    this.titleView = titleView;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static RoundedListBinding bind(View rootView) {
    int id;
    // Order is image, label, rounded frame, guideline, recycler, title. Whichever is absent first
    // decides the message, even when later ones are absent too.
    missingId: {
      id = R.id.image_view;
      AppCompatImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.text_view_2;
      TextView labelView = ViewBindings.findChildViewById(rootView, id);
      if (labelView == null) {
        break missingId;
      }

      id = R.id.rounded_frame;
      RoundedFrameLayout roundedLayout = ViewBindings.findChildViewById(rootView, id);
      if (roundedLayout == null) {
        break missingId;
      }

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

      id = R.id.title_view;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      // Arguments follow the constructor's order, which is not the field declaration order. Keep
      // the two in step when adding a view, since the two TextViews could be swapped without a
      // compile error.
      return new RoundedListBinding((ConstraintLayout) rootView, imageView, labelView,
          roundedLayout, guideline, recyclerView, titleView);
    }
    // getResourceName turns the int id into a package:type/entry string for the message, and
    // throws Resources.NotFoundException if id is not a known resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

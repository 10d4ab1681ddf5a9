/*
 * Binds a layout holding a bottom bar and a PosterLayout to typed fields, and both are required.
 * bind throws a NullPointerException naming the first ID not found, and it expects a
 * ConstraintLayout root.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.visual.components.BottomBar;
import com.ixlevia.telmelix.visual.components.PosterLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PosterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BottomBar bottomBar;

  @NonNull
  public final PosterLayout posterLayout;

  private PosterBinding(@NonNull ConstraintLayout rootView, @NonNull BottomBar bottomBar,
      @NonNull PosterLayout posterLayout) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.posterLayout = posterLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PosterBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.bottom_bar;
      BottomBar bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      // The photo bindings use image_view_4 too, but lookups stay inside this root. The view found
      // here must be a PosterLayout, or the assignment throws ClassCastException.
      id = R.id.image_view_4;
      PosterLayout posterLayout = ViewBindings.findChildViewById(rootView, id);
      if (posterLayout == null) {
        break missingId;
      }

      return new PosterBinding((ConstraintLayout) rootView, bottomBar, posterLayout);
    }
    // Only reached through a break, with id holding the missing view's ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

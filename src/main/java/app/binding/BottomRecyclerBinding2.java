/*
 * Wraps an already inflated tree rooted at a ConstraintLayout and exposes its bottom bar, recycler
 * view and content frame as typed fields. The only entry is bind, which looks the three children
 * up by id in a fixed order and throws a NullPointerException naming the first one not found. No
 * inflate method is offered, so callers inflate the layout themselves.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ironsource.sdk.mediation.R;
import com.ixlevia.telmelix.visual.components.BottomBar;

public final class BottomRecyclerBinding2 implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BottomBar bottomBar;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Bound from the content_frame id.
   */
  @NonNull
  public final FrameLayout frame;

  private BottomRecyclerBinding2(@NonNull ConstraintLayout rootView,
      @NonNull BottomBar bottomBar, @NonNull RecyclerView recyclerView,
      @NonNull FrameLayout frame) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.recyclerView = recyclerView;
    this.frame = frame;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomRecyclerBinding2 bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.bottom_bar;
      BottomBar bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.content_frame;
      FrameLayout frame = ViewBindings.findChildViewById(rootView, id);
      if (frame == null) {
        break missingId;
      }

      // The cast runs only after all three lookups succeed, so a root that is not a
      // ConstraintLayout fails with ClassCastException rather than with the missing-view message.
      return new BottomRecyclerBinding2((ConstraintLayout) rootView, bottomBar, recyclerView, frame);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

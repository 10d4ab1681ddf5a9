/*
 * Binds a layout that holds a bottom bar, two frame layouts and a recycler view into typed,
 * non-null fields. bind, the only factory, takes a view that is already inflated, finds each child
 * by ID in turn, and throws a NullPointerException naming the first ID it cannot find. The
 * constructor is private, so every instance comes from a successful bind.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.ironsource.sdk.mediation.R;
import com.ixlevia.telmelix.visual.components.BottomBar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class GridBottomBarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BottomBar bottomBar;

  /**
   * Holds the view found under R.id.fragment_container_2, cast to FrameLayout.
   */
  @NonNull
  public final FrameLayout frameOne;

  /**
   * Holds the view found under R.id.content_frame.
   */
  @NonNull
  public final FrameLayout frameTwo;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * frameOne and frameTwo share the FrameLayout type with recyclerView between them, so swapping
   * the two frame arguments would compile unnoticed.
   */
  private GridBottomBarBinding(@NonNull ConstraintLayout rootView, @NonNull BottomBar bottomBar,
      @NonNull FrameLayout frameOne, @NonNull RecyclerView recyclerView,
      @NonNull FrameLayout frameTwo) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.frameOne = frameOne;
    this.recyclerView = recyclerView;
    this.frameTwo = frameTwo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GridBottomBarBinding bind(@NonNull View rootView) {
    // id holds the ID looked up last, so a missing view can be named in the exception.
    int id;
    // All four views are required; the first null lookup breaks out with id naming it.
    missingId: {
      View view = rootView;
      id = R.id.bottom_bar;
      BottomBar bottom_bar = (BottomBar) ViewBindings.findChildViewById(view, id);
      if (bottom_bar == null) {
        break missingId;
      }

      id = R.id.fragment_container_2;
      // If the view under this ID is not a FrameLayout, the cast throws ClassCastException rather
      // than reaching the missing-ID path.
      FrameLayout frame_one = (FrameLayout) ViewBindings.findChildViewById(view, id);
      if (frame_one == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recycler_view = (RecyclerView) ViewBindings.findChildViewById(view, id);
      if (recycler_view == null) {
        break missingId;
      }

      id = R.id.content_frame;
      FrameLayout frame_two = (FrameLayout) ViewBindings.findChildViewById(view, id);
      if (frame_two == null) {
        break missingId;
      }

      return new GridBottomBarBinding((ConstraintLayout) rootView, bottom_bar, frame_one,
          recycler_view, frame_two);
    }
    // The message names the first ID in lookup order that was absent, for example
    // R.id.recycler_view if only that view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

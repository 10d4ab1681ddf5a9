/*
 * Holds references to a bottom bar, a recycler view, a frame and a fragment container inside a
 * ConstraintLayout root. Only bind is provided, so the layout is inflated by the caller. bind
 * looks the four views up in a fixed order and stops at the first one that is absent, throwing
 * NullPointerException with that view's resource name. Otherwise it returns a binding whose fields
 * are all non-null.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ironsource.sdk.mediation.R;
import com.ixlevia.telmelix.visual.components.BottomBar;

public final class BottomBarLayoutBinding2 implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BottomBar bottomBar;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final FrameLayout frame;

  @NonNull
  public final FragmentContainerView fragmentContainer;

  private BottomBarLayoutBinding2(@NonNull ConstraintLayout rootView,
      @NonNull BottomBar bottomBar, @NonNull RecyclerView recyclerView,
      @NonNull FrameLayout frame, @NonNull FragmentContainerView fragmentContainer) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.recyclerView = recyclerView;
    this.frame = frame;
    this.fragmentContainer = fragmentContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomBarLayoutBinding2 bind(@NonNull View rootView) {
    // A missing required view breaks out with its id for the error below.
    int id;
    missingId: {
      // The order of lookups decides which id is reported when several views are missing: only the
      // first one checked is named.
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

      // The frame field is resolved from the content_frame id.
      id = R.id.content_frame;
      FrameLayout frame = ViewBindings.findChildViewById(rootView, id);
      if (frame == null) {
        break missingId;
      }

      id = R.id.fragment_container_4;
      FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout's root is another type; this happens
      // only after all four children were found.
      return new BottomBarLayoutBinding2((ConstraintLayout) rootView, bottomBar, recyclerView,
          frame, fragmentContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds an already inflated layout whose root is a ConstraintLayout, finding four required
 * children by id and exposing them as fields. There is no inflate method here, so the caller
 * inflates the layout and passes its root to bind.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ironsource.sdk.mediation.R;
import com.ixlevia.telmelix.visual.components.BottomBar;

public final class BottomBarBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final BottomBar bottomBar;

  public final FragmentContainerView fragmentContainer;

  public final FrameLayout frameLayout;

  public final RecyclerView recyclerView;

  private BottomBarBinding(ConstraintLayout rootView, BottomBar bottomBar,
      RecyclerView recyclerView, FrameLayout frameLayout,
      FragmentContainerView fragmentContainer) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.recyclerView = recyclerView;
    this.frameLayout = frameLayout;
    this.fragmentContainer = fragmentContainer;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static BottomBarBinding bind(View rootView) {
    int id;
    // Lookups run in order. The first child not found breaks out with id still naming it, and the
    // children after it are never searched.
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
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = R.id.fragment_container_4;
      FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      // The root is cast, not looked up, so a root of another type throws ClassCastException
      // instead of the missing-view exception.
      return new BottomBarBinding((ConstraintLayout) rootView, bottomBar, recyclerView,
          frameLayout, fragmentContainer);
    }
    // Example: a layout without content_frame gets here with id equal to R.id.content_frame, and
    // the message ends with that entry's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

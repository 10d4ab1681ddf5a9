/*
 * Binds a ConstraintLayout panel holding a bottom bar, a RecyclerView, a content frame and a
 * fragment container. It has no inflate method, so it expects an already inflated root. bind
 * resolves all four children or throws for the first one missing, so a returned binding never has
 * a null field.
 */
package app.binding;

import com.ixlevia.telmelix.R;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlevia.telmelix.visual.components.BottomBar;

public final class RecyclerPanelBinding3 implements ViewBinding {

  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BottomBar bottomBar;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final FrameLayout contentFrame;

  @NonNull
  public final FragmentContainerView fragmentContainer;

  private RecyclerPanelBinding3(@NonNull ConstraintLayout rootView,
      @NonNull BottomBar bottomBar, @NonNull RecyclerView recyclerView,
      @NonNull FrameLayout contentFrame, @NonNull FragmentContainerView fragmentContainer) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.recyclerView = recyclerView;
    this.contentFrame = contentFrame;
    this.fragmentContainer = fragmentContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerPanelBinding3 bind(@NonNull View rootView) {
    // A missing required view breaks out with its id.
    int id;
    // Children are checked in the order bottomBar, recycler_view, content_frame,
    // fragment_container. If the last two are both absent, content_frame is reported.
    missingId: {
      BottomBar bottomBar = ViewBindings.findChildViewById(rootView, R.id.bottomBar);
      if (bottomBar == null) {
        id = R.id.bottomBar;
        break missingId;
      }

      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, R.id.recycler_view);
      if (recyclerView == null) {
        id = R.id.recycler_view;
        break missingId;
      }

      FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, R.id.content_frame);
      if (contentFrame == null) {
        id = R.id.content_frame;
        break missingId;
      }

      // The container must be a FragmentContainerView, since the lookup result is typed as that
      // class.
      FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(rootView, R.id.fragment_container);
      if (fragmentContainer == null) {
        id = R.id.fragment_container;
        break missingId;
      }

      // A root that is not a ConstraintLayout fails here with ClassCastException instead of the
      // missing-view message.
      return new RecyclerPanelBinding3((ConstraintLayout) rootView, bottomBar, recyclerView,
          contentFrame, fragmentContainer);
    }
    // Reached only through a break. The numeric id is turned into its resource name so the message
    // names the missing child.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Gathers the bottom bar, two image buttons, a fragment container and a linear container found
 * under a given root view. bind searches for each in order and throws a NullPointerException
 * naming the first id it cannot find; otherwise it passes them all to the private constructor.
 * This binding keeps its root as a plain View instead of casting it, so any root type is accepted.
 */
package app.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.visual.components.BottomBar;

public final class BottomBarFragmentBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final BottomBar bottomBar;

  @NonNull
  public final ImageButton leftButton;

  @NonNull
  public final ImageButton rightButton;

  @NonNull
  public final FragmentContainerView fragmentContainer;

  @NonNull
  public final LinearLayout linearContainer;

  private BottomBarFragmentBinding(@NonNull View rootView, @NonNull BottomBar bottomBar,
      @NonNull ImageButton leftButton, @NonNull ImageButton rightButton,
      @NonNull FragmentContainerView fragmentContainer, @NonNull LinearLayout linearContainer) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.leftButton = leftButton;
    this.rightButton = rightButton;
    this.fragmentContainer = fragmentContainer;
    this.linearContainer = linearContainer;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomBarFragmentBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress; after a break it names the view that was not found.
    int id;
    missingId: {
      id = R.id.bottom_bar;
      BottomBar bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.left_button;
      ImageButton leftButton = ViewBindings.findChildViewById(rootView, id);
      if (leftButton == null) {
        break missingId;
      }

      id = R.id.right_button;
      ImageButton rightButton = ViewBindings.findChildViewById(rootView, id);
      if (rightButton == null) {
        break missingId;
      }

      id = R.id.fragment_container_5;
      FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.linear_container;
      LinearLayout linearContainer = ViewBindings.findChildViewById(rootView, id);
      if (linearContainer == null) {
        break missingId;
      }

      // No cast here: the root is stored as given, so bind cannot fail with ClassCastException.
      return new BottomBarFragmentBinding(rootView, bottomBar, leftButton, rightButton,
          fragmentContainer, linearContainer);
    }
    // Reached only through a break; builds the message from the resource name of the last id
    // tried.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

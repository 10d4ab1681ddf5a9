/*
 * Binds an already inflated ConstraintLayout that holds an EditorLanriVelComponent and a
 * FragmentContainerView, both required. bind looks them up in that order and throws with the
 * resource name of the first one that is absent.
 */
package app.binding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.visual.components.EditorLanriVelComponent;

public final class LanriVelBinding implements ViewBinding {
  private final ConstraintLayout root;

  public final EditorLanriVelComponent lanriVelView;

  /**
   * Container view for a fragment; bind only finds it and attaches no fragment.
   */
  public final FragmentContainerView fragmentContainer;

  private LanriVelBinding(ConstraintLayout root,
      EditorLanriVelComponent lanriVelView, FragmentContainerView fragmentContainer) {
    this.root = root;
    this.lanriVelView = lanriVelView;
    this.fragmentContainer = fragmentContainer;
  }

  @Override
  public ConstraintLayout getRoot() {
    return root;
  }

  public static LanriVelBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.operations_component;
      EditorLanriVelComponent lanriVelView = ViewBindings.findChildViewById(rootView, id);
      if (lanriVelView == null) {
        break missingId;
      }

      id = R.id.fragment_container_7;
      // Reached only if the component lookup succeeded, so a failure here reports
      // fragment_container_7.
      FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      return new LanriVelBinding((ConstraintLayout) rootView, lanriVelView,
          fragmentContainer);
    }
    // id still holds the last id tried, which is the one that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Gives typed access to a fragment container and a clone editing component under a root of any
 * view type. bind looks both children up by id and requires both, throwing a NullPointerException
 * that names the first one missing. There is no inflate method, so the caller supplies an already
 * inflated root.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlevia.cloningstamp.visual.components.EditorCloneComponent;
import com.ixlevia.telmelix.R;

public final class EditorCloneBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final FragmentContainerView fragmentContainer;

  @NonNull
  public final EditorCloneComponent cloneComponent;

  private EditorCloneBinding(@NonNull View rootView,
      @NonNull FragmentContainerView fragmentContainer,
      @NonNull EditorCloneComponent cloneComponent) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
    this.cloneComponent = cloneComponent;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static EditorCloneBinding bind(@NonNull View rootView) {
    int id;
    // The fragment container is checked first, so when both views are missing the message names
    // fragment_container.
    missingId: {
      id = R.id.fragment_container;
      FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.operations_component;
      EditorCloneComponent cloneComponent = ViewBindings.findChildViewById(rootView, id);
      if (cloneComponent == null) {
        break missingId;
      }

      // No cast here: the root is kept as a plain View.
      return new EditorCloneBinding(rootView, fragmentContainer, cloneComponent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

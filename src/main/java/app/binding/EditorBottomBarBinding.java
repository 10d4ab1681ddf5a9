/*
 * Inflates the editor bottom bar layout and binds its bottom bar, its selection view and an
 * included recycler panel. The included panel gets its own nested RecyclerPanelBinding. Both
 * inflate overloads end in bind, which looks up each required child in order and throws an
 * exception naming the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.visual.components.BottomBar;
import com.ixlevia.telmelix.visual.components.EditorSelectionView;


public final class EditorBottomBarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final BottomBar bottomBar;

  @NonNull
  public final EditorSelectionView selectionView;

  /**
   * A nested binding rather than a plain view, so the panel's own children are reached through
   * this object's field.
   */
  @NonNull
  public final RecyclerPanelBinding includedPanel;

  private EditorBottomBarBinding(@NonNull LinearLayout root, @NonNull BottomBar bottomBar,
      @NonNull EditorSelectionView selectionView, @NonNull RecyclerPanelBinding includedPanel) {
    this.root = root;
    this.bottomBar = bottomBar;
    this.selectionView = selectionView;
    this.includedPanel = includedPanel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static EditorBottomBarBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the root receives no layout params from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditorBottomBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always given false so that it returns the inflated root rather than the
    // parent; attaching is then done by hand with addView.
    View root = inflater.inflate(R.layout.editor_bottom_bar, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditorBottomBarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.bottom_bar;
      BottomBar bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.operations_component;
      EditorSelectionView selectionView = ViewBindings.findChildViewById(rootView, id);
      if (selectionView == null) {
        break missingId;
      }

      id = R.id.viewrecycler_panel;
      View includedPanel = ViewBindings.findChildViewById(rootView, id);
      if (includedPanel == null) {
        break missingId;
      }
      // The included view is bound by RecyclerPanelBinding.bind, and any exception it throws
      // passes straight out of this method.
      RecyclerPanelBinding binding_includedPanel = RecyclerPanelBinding.bind(includedPanel);

      return new EditorBottomBarBinding((LinearLayout) rootView, bottomBar, selectionView,
          binding_includedPanel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

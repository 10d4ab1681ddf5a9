/*
 * Binds a layout with a bottom bar and an editor selection view under a ConstraintLayout root.
 * bind is the only factory and takes an already inflated root. It requires both children and
 * throws naming the first id it cannot find; otherwise it returns a binding whose fields are
 * non-null.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.visual.components.BottomBar;
import com.ixlevia.telmelix.visual.components.EditorSelectionView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SelectionViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BottomBar bottomBar;

  @NonNull
  public final EditorSelectionView selectionView;

  private SelectionViewBinding(@NonNull ConstraintLayout rootView, @NonNull BottomBar bottomBar,
      @NonNull EditorSelectionView selectionView) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.selectionView = selectionView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectionViewBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      BottomBar bottomBar;
      id = R.id.bottom_bar;
      bottomBar = (BottomBar) ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      EditorSelectionView selectionView;
      // The selection view is looked up under id image_view_4. The view with that id must be an
      // EditorSelectionView, or the cast throws ClassCastException.
      id = R.id.image_view_4;
      selectionView = (EditorSelectionView) ViewBindings.findChildViewById(rootView, id);
      if (selectionView == null) {
        break missingId;
      }

      // Both children were found, so only the root cast can still fail here.
      return new SelectionViewBinding((ConstraintLayout) rootView, bottomBar, selectionView);
    }
    // Reports bottom_bar if both views are missing, since it is checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

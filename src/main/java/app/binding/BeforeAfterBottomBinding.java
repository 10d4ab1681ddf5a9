/*
 * Binds an already inflated layout whose ConstraintLayout root holds a BottomBar and a
 * BeforeAfterLayout, and exposes both as final fields. bind looks up each child by id in a fixed
 * order and builds the object only when both exist. There is no inflate method, so callers must
 * pass a view tree inflated elsewhere.
 */
package app.binding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.visual.components.BeforeAfterLayout;
import com.ixlevia.telmelix.visual.components.BottomBar;

public final class BeforeAfterBottomBinding implements ViewBinding {

  private final ConstraintLayout rootView;

  public final BottomBar bottomBar;

  public final BeforeAfterLayout beforeAfterLayout;

  private BeforeAfterBottomBinding(ConstraintLayout rootView,
      BottomBar bottomBar, BeforeAfterLayout beforeAfterLayout) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.beforeAfterLayout = beforeAfterLayout;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static BeforeAfterBottomBinding bind(View view) {
    int id;
    // Each lookup stores its id before searching, so a break leaves id naming the first missing
    // child, which the code after the block turns into a resource name for the exception.
    missingId: {
      id = R.id.bottom_bar;
      BottomBar bottomBar = ViewBindings.findChildViewById(view, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.before_after_layout;
      BeforeAfterLayout beforeAfterLayout = ViewBindings.findChildViewById(view, id);
      if (beforeAfterLayout == null) {
        break missingId;
      }

      return new BeforeAfterBottomBinding((ConstraintLayout) view, bottomBar, beforeAfterLayout);
    }
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

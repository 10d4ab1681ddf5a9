/*
 * Binds an already inflated ConstraintLayout that must contain a BottomBar and a RecyclerView,
 * looked up in that order. A missing child stops bind with a NullPointerException carrying the
 * resource name of the first absent id. A root of another type fails the cast with a
 * ClassCastException instead.
 */
package app.binding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ironsource.sdk.mediation.R;
import com.ixlevia.telmelix.visual.components.BottomBar;

public final class BottomRecyclerBinding implements ViewBinding {

  private final ConstraintLayout rootView;

  public final BottomBar bottomBar;

  public final RecyclerView recyclerView;

  private BottomRecyclerBinding(ConstraintLayout rootView,
      BottomBar bottomBar, RecyclerView recyclerView) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.recyclerView = recyclerView;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static BottomRecyclerBinding bind(View view) {
    int id;
    // id is reassigned before every lookup, so after a break it holds exactly the id that was not
    // found.
    missingId: {
      id = R.id.bottom_bar;
      BottomBar bottomBar = ViewBindings.findChildViewById(view, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(view, id);
      if (recyclerView == null) {
        break missingId;
      }

      return new BottomRecyclerBinding((ConstraintLayout) view, bottomBar, recyclerView);
    }
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds a title and a recycler view inside a NestedScrollView root; there is no inflate, so the
 * caller supplies the inflated root. Both children are required, and bind throws an exception
 * naming the first missing id.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ironsource.sdk.mediation.R;

public final class ScrollListBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView root;

  /**
   * Looked up in bind by title_view_9, not by an id matching the field name.
   */
  @NonNull
  public final TextView titleView;

  @NonNull
  public final RecyclerView recyclerView;

  private ScrollListBinding(@NonNull NestedScrollView root, @NonNull TextView titleView,
      @NonNull RecyclerView recyclerView) {
    this.root = root;
    this.titleView = titleView;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return root;
  }

  @NonNull
  public static ScrollListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.title_view_9;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a NestedScrollView.
      return new ScrollListBinding((NestedScrollView) rootView, titleView, recyclerView);
    }
    // Reached only through a break; id still holds the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds an already-inflated layout rooted at a FrameLayout that holds a single recycler view. bind
 * looks the recycler view up by ID and either returns a binding holding both views or throws a
 * NullPointerException naming the ID.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ironsource.sdk.mediation.R;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class RecyclerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  private RecyclerBinding(@NonNull FrameLayout rootView, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerBinding bind(@NonNull View rootView) {
    // id holds the ID looked up last, so a missing view can be named in the exception.
    int id;
    // With only one lookup, a break always means the recycler view was absent.
    missingId: {
      View view = rootView;
      id = R.id.recycler_view;
      RecyclerView recycler_view = (RecyclerView) ViewBindings.findChildViewById(view, id);
      if (recycler_view == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the root is not a FrameLayout.
      return new RecyclerBinding((FrameLayout) rootView, recycler_view);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

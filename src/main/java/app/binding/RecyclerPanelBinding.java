package app.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ironsource.sdk.mediation.R;

/**
 * Binding whose FrameLayout root holds a single required RecyclerView.
 */
public final class RecyclerPanelBinding implements ViewBinding {

  private final FrameLayout rootView;

  public final RecyclerView recyclerView;

  private RecyclerPanelBinding(FrameLayout rootView,
      RecyclerView recyclerView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  public static RecyclerPanelBinding bind(View view) {
    int id;
    missingId: {
      // This id comes from the imported R class, not a literal. It must match the id used in the
      // layout, or bind always throws.
      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(view, id);
      if (recyclerView == null) {
        break missingId;
      }

      return new RecyclerPanelBinding((FrameLayout) view, recyclerView);
    }
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

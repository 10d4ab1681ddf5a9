/*
 * Wraps a FrameLayout whose RecyclerView and title TextView are found by id in bind, which throws
 * a NullPointerException naming the first absent id. It has no inflate method;
 * ActivityRadialBlurBinding calls bind on the included panel it finds.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ironsource.sdk.mediation.R;

/**
 * Binding whose FrameLayout root holds a required RecyclerView and the panel's title (toolbar).
 */
public final class RecyclerPanelBinding implements ViewBinding {

  private final FrameLayout rootView;

  public final RecyclerView recyclerView;

  /**
   * Found under the toolbar id and must be a TextView; a view of another class there makes bind
   * throw ClassCastException.
   */
  public final TextView toolbar;

  private RecyclerPanelBinding(FrameLayout rootView,
      RecyclerView recyclerView, TextView toolbar) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  public static RecyclerPanelBinding bind(View view) {
    int id;
    missingId: {
      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(view, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      TextView toolbar = ViewBindings.findChildViewById(view, id);
      if (toolbar == null) {
        break missingId;
      }

      return new RecyclerPanelBinding((FrameLayout) view, recyclerView, toolbar);
    }
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

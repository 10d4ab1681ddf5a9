/*
 * Binds a LinearLayout root holding a FrameLayout, a title TextView, a ProgressBar and a
 * RecyclerView, checked in that order. bind either returns a binding with all four children set or
 * throws a NullPointerException naming the first id it could not find. The root must be a
 * LinearLayout or the final cast fails. No inflate method is provided.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ironsource.sdk.mediation.R;

public final class ProgressListBinding2 implements ViewBinding {

  private final LinearLayout rootView;

  /**
   * Looked up under content_layout and required to be a FrameLayout, since the lookup result is
   * cast on assignment.
   */
  public final FrameLayout frameContent;

  public final TextView titleView;

  public final ProgressBar progressBar;

  public final RecyclerView recyclerView;

  private ProgressListBinding2(LinearLayout rootView,
      FrameLayout frameContent, TextView titleView,
      ProgressBar progressBar, RecyclerView recyclerView) {
    this.rootView = rootView;
    this.frameContent = frameContent;
    this.titleView = titleView;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static ProgressListBinding2 bind(View view) {
    int id;
    missingId: {
      id = R.id.content_layout;
      FrameLayout frameContent = ViewBindings.findChildViewById(view, id);
      if (frameContent == null) {
        break missingId;
      }

      id = R.id.title_view_6;
      TextView titleView = ViewBindings.findChildViewById(view, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(view, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(view, id);
      if (recyclerView == null) {
        break missingId;
      }

      return new ProgressListBinding2((LinearLayout) view, frameContent, titleView, progressBar,
          recyclerView);
    }
    // Reached only by a break, with id still holding the failed lookup; a successful bind returns
    // inside the block.
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds a LinearLayout root holding a FrameLayout, a title, a progress bar and a RecyclerView,
 * each required. bind looks them up by ID in turn. It either builds the binding, casting the root
 * last, or throws a NullPointerException naming the first missing ID.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.IdResources;

public final class ProgressListBinding implements ViewBinding {
  private final LinearLayout root;

  public final FrameLayout frame;

  public final TextView title;

  public final ProgressBar progress;

  public final RecyclerView list;

  private ProgressListBinding(LinearLayout root, FrameLayout frame, TextView title, ProgressBar progress,
      RecyclerView list) {
    this.root = root;
    this.frame = frame;
    this.title = title;
    this.progress = progress;
    this.list = list;
  }

  public static ProgressListBinding bind(View view) {
    int id = IdResources.frame;
    FrameLayout frame = (FrameLayout) ViewBindings.findChildViewById(view, id);
    if (frame != null) {
      // The title is found under IdResources.listTitle, while progress and list use the
      // progressBar and recyclerView IDs that other layouts in this package also use.
      id = IdResources.listTitle;
      TextView title = (TextView) ViewBindings.findChildViewById(view, id);
      if (title != null) {
        id = IdResources.progressBar;
        ProgressBar progress = (ProgressBar) ViewBindings.findChildViewById(view, id);
        if (progress != null) {
          id = IdResources.recyclerView;
          RecyclerView list = (RecyclerView) ViewBindings.findChildViewById(view, id);
          if (list != null) {
            return new ProgressListBinding((LinearLayout) view, frame, title, progress, list);
          }
        }
      }
    }
    // id still holds the failed lookup. For example, with frame and title present and no progress
    // bar, the message names IdResources.progressBar.
    String resourceName = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }

  @Override
  public LinearLayout getRoot() {
    return root;
  }
}

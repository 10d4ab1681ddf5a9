/*
 * Binds a FrameLayout root holding a progress bar, a RecyclerView and an empty label, all
 * required. bind finds them in that order and throws, naming the first one absent. It casts the
 * root to FrameLayout only when all three are found.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.IdResources;

public final class ProgressRecyclerBinding implements ViewBinding {
  private final FrameLayout root;

  public final ProgressBar progress;

  public final RecyclerView list;

  public final TextView emptyLabel;

  private ProgressRecyclerBinding(FrameLayout root, ProgressBar progress, RecyclerView list, TextView emptyLabel) {
    this.root = root;
    this.progress = progress;
    this.list = list;
    this.emptyLabel = emptyLabel;
  }

  public static ProgressRecyclerBinding bind(View view) {
    int id = IdResources.progressBar;
    ProgressBar progress = (ProgressBar) ViewBindings.findChildViewById(view, id);
    if (progress != null) {
      id = IdResources.recyclerView;
      RecyclerView list = (RecyclerView) ViewBindings.findChildViewById(view, id);
      if (list != null) {
        id = IdResources.emptyLabel;
        TextView emptyLabel = (TextView) ViewBindings.findChildViewById(view, id);
        if (emptyLabel != null) {
          return new ProgressRecyclerBinding((FrameLayout) view, progress, list,
              emptyLabel);
        }
      }
    }
    // If the progress bar and list exist but the empty label does not, id is
    // IdResources.emptyLabel here and the message names that resource.
    String resourceName = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }

  @Override
  public FrameLayout getRoot() {
    return root;
  }
}

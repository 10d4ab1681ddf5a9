/*
 * Binds a FrameLayout root holding a text label and a RecyclerView, both required. bind looks up
 * the label first, then the list, and throws a NullPointerException naming whichever ID failed.
 * The root is cast only after both are found.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.IdResources;

public final class RecyclerPanelBinding2 implements ViewBinding {
  private final FrameLayout root;

  public final TextView label;

  public final RecyclerView list;

  private RecyclerPanelBinding2(FrameLayout root, TextView label, RecyclerView list) {
    this.root = root;
    this.label = label;
    this.list = list;
  }

  public static RecyclerPanelBinding2 bind(View view) {
    int id = IdResources.label;
    TextView label = (TextView) ViewBindings.findChildViewById(view, id);
    if (label != null) {
      id = IdResources.recyclerView;
      RecyclerView list = (RecyclerView) ViewBindings.findChildViewById(view, id);
      if (list != null) {
        return new RecyclerPanelBinding2((FrameLayout) view, label, list);
      }
    }
    // If the label is missing, the list is never looked up, so the message names IdResources.label
    // even when both are absent.
    String resourceName = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }

  @Override
  public FrameLayout getRoot() {
    return root;
  }
}

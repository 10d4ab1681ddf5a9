/*
 * Binds a ConstraintLayout root that holds a bottom bar, a RecyclerView and a separator, looking
 * each one up by ID once in bind and keeping them as final fields. It matches
 * BottomBarConstraintBinding, except that it keeps no separate container field.
 */
package app.ui.binding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlevia.telmelix.visual.components.BottomBar;

import app.resources.IdResources;

public final class BottomBarRecyclerBinding implements ViewBinding {
  private final ConstraintLayout root;

  public final BottomBar bottomBar;

  public final RecyclerView list;

  public final View separator;

  private BottomBarRecyclerBinding(ConstraintLayout root, BottomBar bottomBar, RecyclerView list, View separator) {
    this.root = root;
    this.bottomBar = bottomBar;
    this.list = list;
    this.separator = separator;
  }

  public static BottomBarRecyclerBinding bind(View view) {
    // Lookups run bottomBar, recyclerView, separator, and id is updated before each one; so if the
    // bottom bar and list exist but the separator does not, the message names
    // IdResources.separator.
    int id = IdResources.bottomBar;
    BottomBar bottomBar = (BottomBar) ViewBindings.findChildViewById(view, id);
    if (bottomBar != null) {
      id = IdResources.recyclerView;
      RecyclerView list = (RecyclerView) ViewBindings.findChildViewById(view, id);
      if (list != null) {
        id = IdResources.separator;
        View separator = ViewBindings.findChildViewById(view, id);
        if (separator != null) {
          return new BottomBarRecyclerBinding((ConstraintLayout) view, bottomBar,
              list, separator);
        }
      }
    }
    String resourceName = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }

  @Override
  public ConstraintLayout getRoot() {
    return root;
  }
}

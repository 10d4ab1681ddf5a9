/*
 * Binds a layout whose root is a ConstraintLayout holding a bottom bar, a RecyclerView and a
 * separator view. bind looks the three children up in order and throws, naming the first one
 * absent. The root is exposed through both getRoot and the container field, which refer to the
 * same object.
 */
package app.ui.binding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlevia.telmelix.visual.components.BottomBar;

import app.resources.IdResources;

public final class BottomBarConstraintBinding implements ViewBinding {
  private final ConstraintLayout root;

  public final BottomBar bottomBar;

  public final RecyclerView list;

  public final View separator;

  public final ConstraintLayout container;

  private BottomBarConstraintBinding(ConstraintLayout root, BottomBar bottomBar, RecyclerView list, View separator,
      ConstraintLayout container) {
    this.root = root;
    this.bottomBar = bottomBar;
    this.list = list;
    this.separator = separator;
    this.container = container;
  }

  public static BottomBarConstraintBinding bind(View view) {
    int id = IdResources.bottomBar;
    BottomBar bottomBar = (BottomBar) ViewBindings.findChildViewById(view, id);
    if (bottomBar != null) {
      id = IdResources.recyclerView;
      RecyclerView list = (RecyclerView) ViewBindings.findChildViewById(view, id);
      if (list != null) {
        id = IdResources.separator;
        // separator is kept as a plain View, so a view of any type with this ID is accepted.
        View separator = ViewBindings.findChildViewById(view, id);
        if (separator != null) {
          // The root is cast only after every child is found, so a missing child is reported
          // before a root of the wrong type can raise ClassCastException.
          ConstraintLayout container = (ConstraintLayout) view;
          return new BottomBarConstraintBinding(container, bottomBar,
              list, separator, container);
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

/*
 * Wraps a Toolbar without looking up any children. bind throws a NullPointerException for a null
 * view, casts the view to Toolbar, and stores it as both root and toolbar; DrawerLayoutBinding
 * builds one this way.
 */
package app.ui.binding;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

public final class ToolbarBinding implements ViewBinding {
  private final Toolbar root;

  public final Toolbar toolbar;

  private ToolbarBinding(Toolbar root, Toolbar toolbar) {
    this.root = root;
    this.toolbar = toolbar;
  }

  public static ToolbarBinding bind(View view) {
    if (view == null) {
      throw new NullPointerException("rootView");
    }
    Toolbar toolbar = (Toolbar) view;
    return new ToolbarBinding(toolbar, toolbar);
  }

  @Override
  public Toolbar getRoot() {
    return root;
  }
}

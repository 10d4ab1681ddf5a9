/*
 * Wraps a RelativeLayout without looking up any children. bind rejects a null view with a
 * NullPointerException, casts the view, and stores that same object as both root and content.
 */
package app.ui.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

public final class ContainerBinding implements ViewBinding {
  private final RelativeLayout root;

  public final RelativeLayout content;

  private ContainerBinding(RelativeLayout root, RelativeLayout content) {
    this.root = root;
    this.content = content;
  }

  public static ContainerBinding bind(View view) {
    if (view == null) {
      throw new NullPointerException("rootView");
    }
    RelativeLayout content = (RelativeLayout) view;
    return new ContainerBinding(content, content);
  }

  @Override
  public RelativeLayout getRoot() {
    return root;
  }
}

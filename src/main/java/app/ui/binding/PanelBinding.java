/*
 * Wraps a RelativeLayout without looking up any children. bind throws a NullPointerException for a
 * null view, casts it, and stores that one object as both root and content.
 */
package app.ui.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

public final class PanelBinding implements ViewBinding {
  private final RelativeLayout root;

  public final RelativeLayout content;

  private PanelBinding(RelativeLayout root, RelativeLayout content) {
    this.root = root;
    this.content = content;
  }

  public static PanelBinding bind(View view) {
    if (view == null) {
      throw new NullPointerException("rootView");
    }
    RelativeLayout content = (RelativeLayout) view;
    return new PanelBinding(content, content);
  }

  @Override
  public RelativeLayout getRoot() {
    return root;
  }
}

/*
 * Wraps any view as a binding without child lookups, exposing the same view as both root and
 * content.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class SimpleViewBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final View content;

  private SimpleViewBinding(@NonNull View rootView) {
    this.rootView = rootView;
    this.content = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static SimpleViewBinding bind(@NonNull View rootView) {
    // The NonNull annotation is not enforced at run time, so this check throws
    // NullPointerException with the message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new SimpleViewBinding(rootView);
  }
}

/*
 * Wraps a layout whose root is itself a StartScreenColoredButton, so bind searches for no children
 * and root and button refer to the same view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.main.StartScreenColoredButton;

public final class StartScreenButtonBinding implements ViewBinding {
  private final StartScreenColoredButton root;

  /**
   * The same object as root.
   */
  public final StartScreenColoredButton button;

  private StartScreenButtonBinding(StartScreenColoredButton root, StartScreenColoredButton button) {
    this.root = root;
    this.button = button;
  }

  @Override
  public StartScreenColoredButton getRoot() {
    return root;
  }

  public static StartScreenButtonBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.start_screen_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static StartScreenButtonBinding bind(View rootView) {
    // Explicit null check, since no child lookup here would otherwise reject a null root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is of another class.
    StartScreenColoredButton button = (StartScreenColoredButton) rootView;

    return new StartScreenButtonBinding((StartScreenColoredButton) rootView, button);
  }
}

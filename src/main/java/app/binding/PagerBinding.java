/*
 * Wraps a layout whose root is itself a ViewPager and has no child lookups. inflate builds the
 * layout and passes it to bind, which only checks for null and casts.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;
import com.ixlevia.telmelix.R;

public final class PagerBinding implements ViewBinding {
  @NonNull
  private final ViewPager root;

  private PagerBinding(@NonNull ViewPager root) {
    this.root = root;
  }

  @Override
  @NonNull
  public ViewPager getRoot() {
    return root;
  }

  @NonNull
  public static PagerBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent,
      boolean attachToParent) {
    // The parent is used only for layout params; the view is attached by hand below when
    // requested.
    View root = inflater.inflate(R.layout.pager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PagerBinding bind(@NonNull View rootView) {
    // Fails early with a named NullPointerException before the cast; a root that is not a
    // ViewPager throws ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new PagerBinding((ViewPager) rootView);
  }
}

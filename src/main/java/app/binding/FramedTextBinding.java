/*
 * Binds the framed_text layout, which has a FrameLayout root, to its single required text child
 * under the id text. Because only one child is needed, bind throws directly from the null check
 * instead of using a labeled block.
 */
package app.binding;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import io.presage.R;

import androidx.viewbinding.ViewBinding;

public final class FramedTextBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatTextView label;

  private FramedTextBinding(@NonNull FrameLayout rootView, @NonNull AppCompatTextView label) {
    this.rootView = rootView;
    this.label = label;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FramedTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached; attachToParent set to true needs a non-null parent for
    // addView.
    View root = inflater.inflate(R.layout.framed_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FramedTextBinding bind(@NonNull View rootView) {
    AppCompatTextView label = (AppCompatTextView) ViewBindings.findChildViewById(rootView, R.id.text);
    if (label == null) {
      // The message uses getResourceName to give the full resource name instead of the raw int id.
      int id = R.id.text;
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The root cast throws ClassCastException when the view passed in is not a FrameLayout.
    return new FramedTextBinding((FrameLayout) rootView, label);
  }
}

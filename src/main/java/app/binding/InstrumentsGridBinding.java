/*
 * Wraps an InstrumentsGridView that is itself the layout root and has no bound children; inflate
 * creates the view and bind only checks and casts it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.main.view.InstrumentsGridView;

public final class InstrumentsGridBinding implements ViewBinding {
  @NonNull
  private final InstrumentsGridView root;

  private InstrumentsGridBinding(@NonNull InstrumentsGridView root) {
    this.root = root;
  }

  @Override
  @NonNull
  public InstrumentsGridView getRoot() {
    return root;
  }

  @NonNull
  public static InstrumentsGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.instruments_grid, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InstrumentsGridBinding bind(@NonNull View rootView) {
    // With no children to look up, the only check is on rootView itself, which fails with message
    // rootView when it is null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is some other view type.
    return new InstrumentsGridBinding((InstrumentsGridView) rootView);
  }
}

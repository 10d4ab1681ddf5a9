/*
 * Binds the instrument layout, whose root is itself an InstrumentWithBannerView, with no child
 * fields. inflate builds the tree and calls bind, which checks the root for null and casts it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.main.view.InstrumentWithBannerView;
import androidx.viewbinding.ViewBinding;

public final class InstrumentBinding implements ViewBinding {
  @NonNull
  private final InstrumentWithBannerView rootView;

  private InstrumentBinding(@NonNull InstrumentWithBannerView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public InstrumentWithBannerView getRoot() {
    return rootView;
  }

  @NonNull
  public static InstrumentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so bind receives the layout root rather than the parent;
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.instrument, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InstrumentBinding bind(@NonNull View rootView) {
    // The null check reports a missing root as a NullPointerException with the message rootView,
    // even though the parameter is annotated non-null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Binding fails with ClassCastException if the root is not an InstrumentWithBannerView.
    return new InstrumentBinding((InstrumentWithBannerView) rootView);
  }
}

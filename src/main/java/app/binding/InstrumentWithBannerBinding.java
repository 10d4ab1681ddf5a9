package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.main.view.InstrumentWithBannerView;

public final class InstrumentWithBannerBinding implements ViewBinding {
  @NonNull
  private final InstrumentWithBannerView rootView;

  private InstrumentWithBannerBinding(@NonNull InstrumentWithBannerView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public InstrumentWithBannerView getRoot() {
    return rootView;
  }

  @NonNull
  public static InstrumentWithBannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InstrumentWithBannerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.instrument_with_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InstrumentWithBannerBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    return new InstrumentWithBannerBinding((InstrumentWithBannerView) rootView);
  }
}

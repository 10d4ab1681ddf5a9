package com.ixlevia.telmelix.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.ixlevia.telmelix.R;

/**
 * The included toolbar of the editor screens: a frame holding the operation's title.
 */
public final class OperationToolbarBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView toolbar;

  private OperationToolbarBinding(@NonNull FrameLayout rootView, @NonNull TextView toolbar) {
    this.rootView = rootView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OperationToolbarBinding bind(@NonNull View rootView) {
    int id = R.id.toolbar;
    TextView toolbar = ViewBindings.findChildViewById(rootView, id);
    if (toolbar == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    return new OperationToolbarBinding((FrameLayout) rootView, toolbar);
  }
}

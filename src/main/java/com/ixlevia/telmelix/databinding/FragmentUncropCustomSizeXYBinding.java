package com.ixlevia.telmelix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.visual.components.BottomBar;

public final class FragmentUncropCustomSizeXYBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView sizeWidth;

  @NonNull
  public final TextView sizeHeight;

  @NonNull
  public final BottomBar bottomBar;

  @NonNull
  public final EditText spinner;

  private FragmentUncropCustomSizeXYBinding(@NonNull ConstraintLayout rootView, @NonNull TextView sizeWidth, @NonNull TextView sizeHeight, @NonNull BottomBar bottomBar, @NonNull EditText spinner) {
    this.rootView = rootView;
    this.sizeWidth = sizeWidth;
    this.sizeHeight = sizeHeight;
    this.bottomBar = bottomBar;
    this.spinner = spinner;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUncropCustomSizeXYBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUncropCustomSizeXYBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_uncrop_custom_size_xy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUncropCustomSizeXYBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.size_width;
      TextView sizeWidth = ViewBindings.findChildViewById(rootView, id);
      if (sizeWidth == null) {
        break missingId;
      }

      id = R.id.size_height;
      TextView sizeHeight = ViewBindings.findChildViewById(rootView, id);
      if (sizeHeight == null) {
        break missingId;
      }

      id = R.id.bottom_bar;
      BottomBar bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.spinner;
      EditText spinner = ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      return new FragmentUncropCustomSizeXYBinding((ConstraintLayout) rootView, sizeWidth, sizeHeight, bottomBar, spinner);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

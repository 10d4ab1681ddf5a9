package com.ixlevia.telmelix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.ixlevia.telmelix.R;

public final class ActivityLanriVelBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final OperationToolbarBinding toolsPanel;

  private ActivityLanriVelBinding(@NonNull ConstraintLayout rootView, @NonNull OperationToolbarBinding toolsPanel) {
    this.rootView = rootView;
    this.toolsPanel = toolsPanel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLanriVelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLanriVelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_lanri_vel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLanriVelBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tools_panel;
      View toolsPanel = ViewBindings.findChildViewById(rootView, id);
      if (toolsPanel == null) {
        break missingId;
      }
      OperationToolbarBinding binding_toolsPanel = OperationToolbarBinding.bind(toolsPanel);

      return new ActivityLanriVelBinding((ConstraintLayout) rootView, binding_toolsPanel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

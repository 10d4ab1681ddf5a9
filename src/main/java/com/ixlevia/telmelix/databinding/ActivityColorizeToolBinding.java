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
import com.ixlevia.telmelix.visual.components.BeforeAfterLayout;
import com.ixlevia.telmelix.visual.components.BottomBar;

public final class ActivityColorizeToolBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BottomBar bottomBar;

  @NonNull
  public final BeforeAfterLayout beforeAfterLayout;

  private ActivityColorizeToolBinding(@NonNull ConstraintLayout rootView, @NonNull BottomBar bottomBar, @NonNull BeforeAfterLayout beforeAfterLayout) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.beforeAfterLayout = beforeAfterLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityColorizeToolBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityColorizeToolBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_colorize_tool, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityColorizeToolBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.bottom_bar;
      BottomBar bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.before_after_layout;
      BeforeAfterLayout beforeAfterLayout = ViewBindings.findChildViewById(rootView, id);
      if (beforeAfterLayout == null) {
        break missingId;
      }

      return new ActivityColorizeToolBinding((ConstraintLayout) rootView, bottomBar, beforeAfterLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

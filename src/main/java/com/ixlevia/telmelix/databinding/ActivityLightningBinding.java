package com.ixlevia.telmelix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.visual.components.BottomBar;
import com.ixlevia.telmelix.visual.components.EditorLightningComponent;

public final class ActivityLightningBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final OperationToolbarBinding toolbarLayout;

  @NonNull
  public final EditorLightningComponent photoView;

  @NonNull
  public final BottomBar bottomBar;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final FrameLayout controlsLayout;

  @NonNull
  public final FrameLayout fragmentContainer;

  private ActivityLightningBinding(@NonNull ConstraintLayout rootView, @NonNull OperationToolbarBinding toolbarLayout, @NonNull EditorLightningComponent photoView, @NonNull BottomBar bottomBar, @NonNull ConstraintLayout rootLayout, @NonNull FrameLayout controlsLayout, @NonNull FrameLayout fragmentContainer) {
    this.rootView = rootView;
    this.toolbarLayout = toolbarLayout;
    this.photoView = photoView;
    this.bottomBar = bottomBar;
    this.rootLayout = rootLayout;
    this.controlsLayout = controlsLayout;
    this.fragmentContainer = fragmentContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLightningBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLightningBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_lightning, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLightningBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.toolbar_layout;
      View toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }
      OperationToolbarBinding binding_toolbarLayout = OperationToolbarBinding.bind(toolbarLayout);

      id = R.id.photo_view;
      EditorLightningComponent photoView = ViewBindings.findChildViewById(rootView, id);
      if (photoView == null) {
        break missingId;
      }

      id = R.id.bottom_bar;
      BottomBar bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.root_layout;
      ConstraintLayout rootLayout = ViewBindings.findChildViewById(rootView, id);
      if (rootLayout == null) {
        break missingId;
      }

      id = R.id.controls_layout;
      FrameLayout controlsLayout = ViewBindings.findChildViewById(rootView, id);
      if (controlsLayout == null) {
        break missingId;
      }

      id = R.id.fragment_container;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      return new ActivityLightningBinding((ConstraintLayout) rootView, binding_toolbarLayout, photoView, bottomBar, rootLayout, controlsLayout, fragmentContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

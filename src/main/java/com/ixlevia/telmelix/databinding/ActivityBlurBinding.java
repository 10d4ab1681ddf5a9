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
import com.ixlevia.telmelix.visual.components.EditorBaseOperationsComponent;
import com.ixlevia.telmelix.visual.components.BottomBar;

public final class ActivityBlurBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final OperationToolbarBinding toolbarLayout;

  @NonNull
  public final EditorBaseOperationsComponent mainImage;

  @NonNull
  public final BottomBar bottomBar;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final FrameLayout optionsFragmentContainer;

  @NonNull
  public final FrameLayout fragmentLayout;

  private ActivityBlurBinding(@NonNull ConstraintLayout rootView, @NonNull OperationToolbarBinding toolbarLayout, @NonNull EditorBaseOperationsComponent mainImage, @NonNull BottomBar bottomBar, @NonNull ConstraintLayout rootLayout, @NonNull FrameLayout optionsFragmentContainer, @NonNull FrameLayout fragmentLayout) {
    this.rootView = rootView;
    this.toolbarLayout = toolbarLayout;
    this.mainImage = mainImage;
    this.bottomBar = bottomBar;
    this.rootLayout = rootLayout;
    this.optionsFragmentContainer = optionsFragmentContainer;
    this.fragmentLayout = fragmentLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBlurBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBlurBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_blur, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBlurBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.toolbar_layout;
      View toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }
      OperationToolbarBinding binding_toolbarLayout = OperationToolbarBinding.bind(toolbarLayout);

      id = R.id.main_image;
      EditorBaseOperationsComponent mainImage = ViewBindings.findChildViewById(rootView, id);
      if (mainImage == null) {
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

      id = R.id.options_fragment_container;
      FrameLayout optionsFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (optionsFragmentContainer == null) {
        break missingId;
      }

      id = R.id.fragment_layout;
      FrameLayout fragmentLayout = ViewBindings.findChildViewById(rootView, id);
      if (fragmentLayout == null) {
        break missingId;
      }

      return new ActivityBlurBinding((ConstraintLayout) rootView, binding_toolbarLayout, mainImage, bottomBar, rootLayout, optionsFragmentContainer, fragmentLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

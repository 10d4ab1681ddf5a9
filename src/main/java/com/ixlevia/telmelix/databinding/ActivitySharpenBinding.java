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

public final class ActivitySharpenBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditorBaseOperationsComponent mainImage;

  @NonNull
  public final BottomBar bottomBar;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final FrameLayout optionsFragmentContainer;

  @NonNull
  public final FrameLayout fragmentLayout;

  @NonNull
  public final OperationToolbarBinding toolbarLayout;

  private ActivitySharpenBinding(@NonNull ConstraintLayout rootView, @NonNull EditorBaseOperationsComponent mainImage, @NonNull BottomBar bottomBar, @NonNull ConstraintLayout contentLayout, @NonNull FrameLayout optionsFragmentContainer, @NonNull FrameLayout fragmentLayout, @NonNull OperationToolbarBinding toolbarLayout) {
    this.rootView = rootView;
    this.mainImage = mainImage;
    this.bottomBar = bottomBar;
    this.contentLayout = contentLayout;
    this.optionsFragmentContainer = optionsFragmentContainer;
    this.fragmentLayout = fragmentLayout;
    this.toolbarLayout = toolbarLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySharpenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySharpenBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_sharpen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySharpenBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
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

      id = R.id.content_layout;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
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

      id = R.id.toolbar_layout;
      View toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }
      OperationToolbarBinding binding_toolbarLayout = OperationToolbarBinding.bind(toolbarLayout);

      return new ActivitySharpenBinding((ConstraintLayout) rootView, mainImage, bottomBar, contentLayout, optionsFragmentContainer, fragmentLayout, binding_toolbarLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

package com.ixlevia.telmelix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.visual.components.BottomBar;
import com.ixlevia.telmelix.visual.components.BrightnessContrastComponent;
import com.ixlevia.telmelix.visual.components.slider.EnhancedSlider;

/**
 * Binding of the brightness/contrast screen: the component, the two sliders with their values, the selection list
 * in its container, the mask panel title and the bottom bar.
 */
public final class ActivityEditorBrightnessContrastBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BrightnessContrastComponent brightnessComponent;

  @NonNull
  public final LinearLayout progressesLayout;

  @NonNull
  public final TextView brightnessValue;

  @NonNull
  public final EnhancedSlider brightnessSlider;

  @NonNull
  public final TextView contrastValue;

  @NonNull
  public final EnhancedSlider contrastSlider;

  @NonNull
  public final FrameLayout recyclerViewContainer;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final OperationToolbarBinding includeBottom;

  @NonNull
  public final BottomBar bottomBar;

  private ActivityEditorBrightnessContrastBinding(@NonNull ConstraintLayout rootView, @NonNull BrightnessContrastComponent brightnessComponent, @NonNull LinearLayout progressesLayout, @NonNull TextView brightnessValue, @NonNull EnhancedSlider brightnessSlider, @NonNull TextView contrastValue, @NonNull EnhancedSlider contrastSlider, @NonNull FrameLayout recyclerViewContainer, @NonNull RecyclerView recyclerView, @NonNull OperationToolbarBinding includeBottom, @NonNull BottomBar bottomBar) {
    this.rootView = rootView;
    this.brightnessComponent = brightnessComponent;
    this.progressesLayout = progressesLayout;
    this.brightnessValue = brightnessValue;
    this.brightnessSlider = brightnessSlider;
    this.contrastValue = contrastValue;
    this.contrastSlider = contrastSlider;
    this.recyclerViewContainer = recyclerViewContainer;
    this.recyclerView = recyclerView;
    this.includeBottom = includeBottom;
    this.bottomBar = bottomBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEditorBrightnessContrastBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEditorBrightnessContrastBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_editor_brightness_contrast, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEditorBrightnessContrastBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.brightness_component;
      BrightnessContrastComponent brightnessComponent = ViewBindings.findChildViewById(rootView, id);
      if (brightnessComponent == null) {
        break missingId;
      }

      id = R.id.progresses_layout;
      LinearLayout progressesLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressesLayout == null) {
        break missingId;
      }

      id = R.id.brightness_value;
      TextView brightnessValue = ViewBindings.findChildViewById(rootView, id);
      if (brightnessValue == null) {
        break missingId;
      }

      id = R.id.brightness_slider;
      EnhancedSlider brightnessSlider = ViewBindings.findChildViewById(rootView, id);
      if (brightnessSlider == null) {
        break missingId;
      }

      id = R.id.contrast_value;
      TextView contrastValue = ViewBindings.findChildViewById(rootView, id);
      if (contrastValue == null) {
        break missingId;
      }

      id = R.id.contrast_slider;
      EnhancedSlider contrastSlider = ViewBindings.findChildViewById(rootView, id);
      if (contrastSlider == null) {
        break missingId;
      }

      id = R.id.recycler_view_container;
      FrameLayout recyclerViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewContainer == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.include_bottom;
      View includeBottom = ViewBindings.findChildViewById(rootView, id);
      if (includeBottom == null) {
        break missingId;
      }
      OperationToolbarBinding binding_includeBottom = OperationToolbarBinding.bind(includeBottom);

      id = R.id.bottom_bar;
      BottomBar bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      return new ActivityEditorBrightnessContrastBinding((ConstraintLayout) rootView, brightnessComponent, progressesLayout, brightnessValue, brightnessSlider, contrastValue, contrastSlider, recyclerViewContainer, recyclerView, binding_includeBottom, bottomBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

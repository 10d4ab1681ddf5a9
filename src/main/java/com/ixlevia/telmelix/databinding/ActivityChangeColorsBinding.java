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
import com.ixlevia.telmelix.visual.components.EditorChangeColorsComponent;

/**
 * Binding of the change-colours screen: the colour component inside its content layout, the bottom bar, the controls
 * panel title and the containers of the settings and mask fragments.
 */
public final class ActivityChangeColorsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final EditorChangeColorsComponent changeColorsComponent;

  @NonNull
  public final BottomBar bottomBar;

  @NonNull
  public final TitlePanelBinding controlsPanel;

  @NonNull
  public final FrameLayout settingsFragmentContainer;

  @NonNull
  public final FrameLayout fragmentContainer;

  private ActivityChangeColorsBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout contentLayout, @NonNull EditorChangeColorsComponent changeColorsComponent, @NonNull BottomBar bottomBar, @NonNull TitlePanelBinding controlsPanel, @NonNull FrameLayout settingsFragmentContainer, @NonNull FrameLayout fragmentContainer) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.changeColorsComponent = changeColorsComponent;
    this.bottomBar = bottomBar;
    this.controlsPanel = controlsPanel;
    this.settingsFragmentContainer = settingsFragmentContainer;
    this.fragmentContainer = fragmentContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChangeColorsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChangeColorsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_change_colors, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChangeColorsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.content_layout;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.change_colors_component;
      EditorChangeColorsComponent changeColorsComponent = ViewBindings.findChildViewById(rootView, id);
      if (changeColorsComponent == null) {
        break missingId;
      }

      id = R.id.bottom_bar;
      BottomBar bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.controls_panel;
      View controlsPanel = ViewBindings.findChildViewById(rootView, id);
      if (controlsPanel == null) {
        break missingId;
      }
      TitlePanelBinding binding_controlsPanel = TitlePanelBinding.bind(controlsPanel);

      id = R.id.settings_fragment_container;
      FrameLayout settingsFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (settingsFragmentContainer == null) {
        break missingId;
      }

      id = R.id.fragment_container;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      return new ActivityChangeColorsBinding((ConstraintLayout) rootView, contentLayout, changeColorsComponent, bottomBar, binding_controlsPanel, settingsFragmentContainer, fragmentContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

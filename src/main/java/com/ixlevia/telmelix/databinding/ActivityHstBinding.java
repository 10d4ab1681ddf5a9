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
import com.ixlevia.telmelix.visual.components.EditorBaseOperationsComponent;

/**
 * Binding of the hue/saturation/temperature screen: the operations component inside its content layout, the panel
 * title, the options container, the container of the mask fragments and the bottom bar.
 */
public final class ActivityHstBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final EditorBaseOperationsComponent operationsComponent;

  @NonNull
  public final TitlePanelBinding recyclerPanel;

  @NonNull
  public final FrameLayout optionsFragmentContainer;

  @NonNull
  public final FrameLayout dividerView;

  @NonNull
  public final BottomBar bottomBar;

  private ActivityHstBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout contentLayout, @NonNull EditorBaseOperationsComponent operationsComponent, @NonNull TitlePanelBinding recyclerPanel, @NonNull FrameLayout optionsFragmentContainer, @NonNull FrameLayout dividerView, @NonNull BottomBar bottomBar) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.operationsComponent = operationsComponent;
    this.recyclerPanel = recyclerPanel;
    this.optionsFragmentContainer = optionsFragmentContainer;
    this.dividerView = dividerView;
    this.bottomBar = bottomBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHstBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHstBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_hst, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHstBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.content_layout;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.operations_component;
      EditorBaseOperationsComponent operationsComponent = ViewBindings.findChildViewById(rootView, id);
      if (operationsComponent == null) {
        break missingId;
      }

      id = R.id.recycler_panel;
      View recyclerPanel = ViewBindings.findChildViewById(rootView, id);
      if (recyclerPanel == null) {
        break missingId;
      }
      TitlePanelBinding binding_recyclerPanel = TitlePanelBinding.bind(recyclerPanel);

      id = R.id.options_fragment_container;
      FrameLayout optionsFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (optionsFragmentContainer == null) {
        break missingId;
      }

      id = R.id.divider_view;
      FrameLayout dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      id = R.id.bottom_bar;
      BottomBar bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      return new ActivityHstBinding((ConstraintLayout) rootView, contentLayout, operationsComponent, binding_recyclerPanel, optionsFragmentContainer, dividerView, bottomBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the editor_hsl layout and exposes its views as fields. These are optional header and
 * footer sub-bindings, a bottom bar, an inner content layout, a divider, an EditorHSLComponent, a
 * nested panel binding and a FrameLayout. inflate builds the tree and passes it to bind, which
 * resolves children by id under the root. The header and footer may be absent and then stay null.
 * Every other child is required, and the first one missing raises a NullPointerException carrying
 * its resource name. The root must be a ConstraintLayout and is stored twice, as rootView and as
 * container.
 */
package com.ixlevia.telmelix.databinding;

import com.ixlevia.telmelix.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.ui.binding.ContainerBinding;
import app.binding.RecyclerPanelBinding;
import app.ui.binding.TwoPanelBinding;

import com.ixlevia.telmelix.visual.components.BottomBar;
import com.ixlevia.telmelix.visual.components.EditorHSLComponent;

public final class ActivityHslBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Null when no header view exists under the root; otherwise the child is wrapped through
   * ContainerBinding.bind.
   */
  @Nullable
  public final ContainerBinding header;

  @Nullable
  public final TwoPanelBinding footer;

  @NonNull
  public final BottomBar bottomBar;

  /**
   * A child found under the content id, distinct from the root; the root itself is exposed as
   * container.
   */
  @NonNull
  public final ConstraintLayout content;

  @NonNull
  public final View divider;

  @NonNull
  public final EditorHSLComponent editorHsl;

  @NonNull
  public final RecyclerPanelBinding panel;

  /**
   * Bound from the frame id.
   */
  @NonNull
  public final FrameLayout optionsFragmentContainer;

  @NonNull
  public final ConstraintLayout container;

  private ActivityHslBinding(@NonNull ConstraintLayout rootView, @Nullable ContainerBinding header,
      @Nullable TwoPanelBinding footer, @NonNull BottomBar bottomBar,
      @NonNull ConstraintLayout content, @NonNull View divider,
      @NonNull EditorHSLComponent editorHsl, @NonNull RecyclerPanelBinding panel,
      @NonNull FrameLayout optionsFragmentContainer, @NonNull ConstraintLayout container) {
    this.rootView = rootView;
    this.header = header;
    this.footer = footer;
    this.bottomBar = bottomBar;
    this.content = content;
    this.divider = divider;
    this.editorHsl = editorHsl;
    this.panel = panel;
    this.optionsFragmentContainer = optionsFragmentContainer;
    this.container = container;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHslBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent to supply layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHslBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is left to addView below, so attachToParent true with a null parent makes addView
    // throw a NullPointerException.
    View root = inflater.inflate(R.layout.editor_hsl, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHslBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // Header and footer are looked up without any break, so their absence yields null fields.
      // Because id is reassigned before each later lookup, their ids never appear in the error
      // message.
      id = R.id.header;
      ContainerBinding header;
      View header_ = ViewBindings.findChildViewById(rootView, id);
      if (header_ != null) {
        header = ContainerBinding.bind(header_);
      } else {
        header = null;
      }

      id = R.id.footer;
      View footer_ = ViewBindings.findChildViewById(rootView, id);
      TwoPanelBinding footer;
      if (footer_ != null) {
        footer = TwoPanelBinding.bind(footer_);
      } else {
        footer = null;
      }

      id = R.id.bottom_bar;
      BottomBar bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.content;
      ConstraintLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      // Example: with bottom_bar and content present but image_divider absent, the break leaves id
      // at R.id.image_divider, and hsl_component, panel and frame are never looked up.
      id = R.id.image_divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.hsl_component;
      EditorHSLComponent editorHsl = ViewBindings.findChildViewById(rootView, id);
      if (editorHsl == null) {
        break missingId;
      }

      // The panel must first exist as a plain view and only then is it wrapped by
      // RecyclerPanelBinding.bind, so a missing panel reports R.id.panel through the error path
      // below.
      id = R.id.panel;
      View panel_ = ViewBindings.findChildViewById(rootView, id);
      if (panel_ == null) {
        break missingId;
      }
      RecyclerPanelBinding panel = RecyclerPanelBinding.bind(panel_);

      id = R.id.frame;
      FrameLayout optionsFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (optionsFragmentContainer == null) {
        break missingId;
      }

      // container and rootView are the same object. The cast throws ClassCastException if the root
      // is not a ConstraintLayout, and it runs only after every required lookup has succeeded.
      ConstraintLayout container = (ConstraintLayout) rootView;

      return new ActivityHslBinding((ConstraintLayout) rootView, header, footer, bottomBar,
          content, divider, editorHsl, panel, optionsFragmentContainer, container);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

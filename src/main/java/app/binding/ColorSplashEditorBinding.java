/*
 * Binds the color splash editor layout: inflate creates the tree, and bind collects its views into
 * one immutable holder rooted at a ConstraintLayout. Two panels and two guidelines may be absent,
 * so their fields can be null. The content layout, both containers, the splash component and the
 * controls panel must exist or bind throws. Nested panels are wrapped by their own binding
 * classes, and parentLayout refers to the same object as the root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.ui.binding.ContainerBinding;
import app.ui.binding.TwoPanelBinding;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.visual.components.EditorColorSplashComponent;

public final class ColorSplashEditorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Null when no view with ID top_panel1 exists under the root, so check it before use.
   */
  @Nullable
  public final ContainerBinding topPanel;

  @Nullable
  public final TwoPanelBinding headerPanel;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final FragmentContainerView fragmentContainer;

  @NonNull
  public final FrameLayout frameLayout;

  @Nullable
  public final Guideline startGuideline;

  @Nullable
  public final Guideline endGuideline;

  @NonNull
  public final EditorColorSplashComponent colorSplashComponent;

  @NonNull
  public final RecyclerPanelBinding controlsPanel;

  /**
   * Set from the root itself in bind, so it is the same object that getRoot returns.
   */
  @NonNull
  public final ConstraintLayout parentLayout;

  private ColorSplashEditorBinding(@NonNull ConstraintLayout rootView,
      @Nullable ContainerBinding topPanel, @Nullable TwoPanelBinding headerPanel,
      @NonNull ConstraintLayout contentLayout, @NonNull FragmentContainerView fragmentContainer,
      @NonNull FrameLayout frameLayout, @Nullable Guideline startGuideline,
      @Nullable Guideline endGuideline, @NonNull EditorColorSplashComponent colorSplashComponent,
      @NonNull RecyclerPanelBinding controlsPanel, @NonNull ConstraintLayout parentLayout) {
    this.rootView = rootView;
    this.topPanel = topPanel;
    this.headerPanel = headerPanel;
    this.contentLayout = contentLayout;
    this.fragmentContainer = fragmentContainer;
    this.frameLayout = frameLayout;
    this.startGuideline = startGuideline;
    this.endGuideline = endGuideline;
    this.colorSplashComponent = colorSplashComponent;
    this.controlsPanel = controlsPanel;
    this.parentLayout = parentLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ColorSplashEditorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The view is always inflated with attachToRoot false, so the parent only supplies layout
   * params, and it is added by hand afterwards. When attachToParent is true, parent must be
   * non-null or addView throws NullPointerException.
   */
  @NonNull
  public static ColorSplashEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.color_splash_editor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ColorSplashEditorBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // These panels are optional: a missing view gives a null binding instead of leaving the
      // block, and their id values are overwritten by the next required lookup.
      id = R.id.top_panel1;
      View topPanel = ViewBindings.findChildViewById(rootView, id);
      ContainerBinding binding_topPanel;
      if (topPanel != null) {
        binding_topPanel = ContainerBinding.bind(topPanel);
      } else {
        binding_topPanel = null;
      }

      id = R.id.bottom_panel1;
      View headerPanel = ViewBindings.findChildViewById(rootView, id);
      TwoPanelBinding binding_headerPanel;
      if (headerPanel != null) {
        binding_headerPanel = TwoPanelBinding.bind(headerPanel);
      } else {
        binding_headerPanel = null;
      }

      // From here each required view leaves the block on null with id still naming it, so the
      // exception below reports the first missing one in this order.
      id = R.id.content_layout;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.fragment_container_6;
      FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.fragment_container_2;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      // The guidelines are optional and may be null
      id = R.id.start_guideline;
      Guideline startGuideline = ViewBindings.findChildViewById(rootView, id);

      id = R.id.end_guideline;
      Guideline endGuideline = ViewBindings.findChildViewById(rootView, id);

      id = R.id.operations_component;
      EditorColorSplashComponent colorSplashComponent = ViewBindings.findChildViewById(rootView, id);
      if (colorSplashComponent == null) {
        break missingId;
      }

      id = R.id.viewrecycler_panel;
      View controlsPanel = ViewBindings.findChildViewById(rootView, id);
      if (controlsPanel == null) {
        break missingId;
      }
      // Called only after the null check, so the nested binding always receives an existing view.
      RecyclerPanelBinding binding_controlsPanel = RecyclerPanelBinding.bind(controlsPanel);

      // Both this and the root field hold rootView cast to ConstraintLayout; a root of another
      // type throws ClassCastException here.
      ConstraintLayout parentLayout = (ConstraintLayout) rootView;

      return new ColorSplashEditorBinding((ConstraintLayout) rootView, binding_topPanel,
          binding_headerPanel, contentLayout, fragmentContainer, frameLayout, startGuideline,
          endGuideline, colorSplashComponent, binding_controlsPanel, parentLayout);
    }
    // Builds the message from the resource name of the failing id. For example, a missing
    // content_layout view yields a name ending in id/content_layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

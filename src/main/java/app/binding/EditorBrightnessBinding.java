/*
 * Binds an editor screen with brightness and contrast sliders, their label and value texts, a
 * bottom bar, a fragment container and several nested layouts and included sub-layouts. inflate
 * creates the layout and delegates to bind, which resolves views by id in a set order. The top and
 * middle includes, divider and flow are optional and become null when absent. Every other lookup
 * is required, and a miss ends bind with a NullPointerException naming that id. Found includes are
 * wrapped by calling their own binding classes' bind on the include's root view, and innerLayout
 * is the root itself.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ironsource.sdk.mediation.R;
import com.ixlevia.telmelix.visual.components.BottomBar;
import com.ixlevia.telmelix.visual.components.BrightnessContrastComponent;
import com.ixlevia.telmelix.visual.components.slider.EnhancedSlider;

import app.ui.binding.ContainerBinding;
import app.ui.binding.TwoPanelBinding;

public final class EditorBrightnessBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Null when the layout has no view with id top_panel1.
   */
  @Nullable
  public final ContainerBinding includeTop;

  /**
   * Null when bottom_panel1 is not present in the layout.
   */
  @Nullable
  public final TwoPanelBinding includeMiddle;

  @NonNull
  public final Barrier barrier;

  @NonNull
  public final BottomBar bottomBar;

  @NonNull
  public final BrightnessContrastComponent brightnessComponent;

  @NonNull
  public final ConstraintLayout contentLayout;

  /**
   * Optional: null when the layout lacks a view with the divider id.
   */
  @Nullable
  public final View divider;

  /**
   * Required include, non-null after a successful bind; wraps the view found at
   * viewrecycler_panel.
   */
  @NonNull
  public final RecyclerPanelBinding includeBottom;

  @NonNull
  public final ConstraintLayout secondaryLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final FrameLayout frameContainer;

  /**
   * Refers to the same ConstraintLayout as the root; bind assigns it from the cast root.
   */
  @NonNull
  public final ConstraintLayout innerLayout;

  /**
   * Optional: null when there is no flow helper with that id.
   */
  @Nullable
  public final Flow flow;

  @NonNull
  public final FragmentContainerView fragmentContainer;

  @NonNull
  public final EnhancedSlider brightnessSlider;

  @NonNull
  public final EnhancedSlider contrastSlider;

  @NonNull
  public final TextView brightnessLabel;

  @NonNull
  public final TextView brightnessValue;

  @NonNull
  public final TextView contrastLabel;

  @NonNull
  public final TextView contrastValue;

  private EditorBrightnessBinding(@NonNull ConstraintLayout rootView,
      @Nullable ContainerBinding includeTop, @Nullable TwoPanelBinding includeMiddle,
      @NonNull Barrier barrier, @NonNull BottomBar bottomBar,
      @NonNull BrightnessContrastComponent brightnessComponent,
      @NonNull ConstraintLayout contentLayout, @Nullable View divider,
      @NonNull RecyclerPanelBinding includeBottom, @NonNull ConstraintLayout secondaryLayout,
      @NonNull RecyclerView recyclerView, @NonNull FrameLayout frameContainer,
      @NonNull ConstraintLayout innerLayout, @Nullable Flow flow,
      @NonNull FragmentContainerView fragmentContainer, @NonNull EnhancedSlider brightnessSlider,
      @NonNull EnhancedSlider contrastSlider, @NonNull TextView brightnessLabel,
      @NonNull TextView brightnessValue, @NonNull TextView contrastLabel,
      @NonNull TextView contrastValue) {
    this.rootView = rootView;
    this.includeTop = includeTop;
    this.includeMiddle = includeMiddle;
    this.barrier = barrier;
    this.bottomBar = bottomBar;
    this.brightnessComponent = brightnessComponent;
    this.contentLayout = contentLayout;
    this.divider = divider;
    this.includeBottom = includeBottom;
    this.secondaryLayout = secondaryLayout;
    this.recyclerView = recyclerView;
    this.frameContainer = frameContainer;
    this.innerLayout = innerLayout;
    this.flow = flow;
    this.fragmentContainer = fragmentContainer;
    this.brightnessSlider = brightnessSlider;
    this.contrastSlider = contrastSlider;
    this.brightnessLabel = brightnessLabel;
    this.brightnessValue = brightnessValue;
    this.contrastLabel = contrastLabel;
    this.contrastValue = contrastValue;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditorBrightnessBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from a container and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditorBrightnessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.editor_brightness, parent, false);
    // Passing true with a null parent fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditorBrightnessBinding bind(@NonNull View rootView) {
    // On a missing required view, id holds that view's id.
    int id;
    missingId: {
      // Optional include; null when absent from the layout.
      id = R.id.top_panel1;
      ContainerBinding includeTop;
      View includeTop1 = ViewBindings.findChildViewById(rootView, id);
      if (includeTop1 != null) {
        // The nested binding is built from the found view before any of the required lookups below
        // run.
        includeTop = ContainerBinding.bind(includeTop1);
      } else {
        includeTop = null;
      }

      // Optional include; null when absent from the layout.
      id = R.id.bottom_panel1;
      TwoPanelBinding includeMiddle;
      View includeMiddle1 = ViewBindings.findChildViewById(rootView, id);
      if (includeMiddle1 != null) {
        includeMiddle = TwoPanelBinding.bind(includeMiddle1);
      } else {
        includeMiddle = null;
      }

      id = R.id.barrier_2;
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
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

      // Optional view; may be null.
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);

      // Optional view; may be null.
      id = R.id.flow;
      Flow flow = ViewBindings.findChildViewById(rootView, id);

      // The optional divider and flow lookups never break, so id moves past them; the message at
      // the end can only name a required view.
      id = R.id.fragment_container_2;
      FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.operations_component;
      BrightnessContrastComponent brightnessComponent = ViewBindings.findChildViewById(rootView, id);
      if (brightnessComponent == null) {
        break missingId;
      }

      id = R.id.viewrecycler_panel;
      // The include is looked up as a plain View first so its absence can be reported by id; its
      // own binding is created only after the check passes.
      View includeBottom = ViewBindings.findChildViewById(rootView, id);
      if (includeBottom == null) {
        break missingId;
      }
      RecyclerPanelBinding binding_includeBottom = RecyclerPanelBinding.bind(includeBottom);

      id = R.id.secondary_layout;
      ConstraintLayout secondaryLayout = ViewBindings.findChildViewById(rootView, id);
      if (secondaryLayout == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.content_frame;
      FrameLayout frameContainer = ViewBindings.findChildViewById(rootView, id);
      if (frameContainer == null) {
        break missingId;
      }

      // The root view itself.
      ConstraintLayout innerLayout = (ConstraintLayout) rootView;

      // The innerLayout cast has already run at this point, so a root that is not a
      // ConstraintLayout throws ClassCastException before any of the slider and text lookups.
      id = R.id.brightness_slider;
      EnhancedSlider brightnessSlider = ViewBindings.findChildViewById(rootView, id);
      if (brightnessSlider == null) {
        break missingId;
      }

      id = R.id.contrast_slider;
      EnhancedSlider contrastSlider = ViewBindings.findChildViewById(rootView, id);
      if (contrastSlider == null) {
        break missingId;
      }

      id = R.id.brightness_label;
      TextView brightnessLabel = ViewBindings.findChildViewById(rootView, id);
      if (brightnessLabel == null) {
        break missingId;
      }

      id = R.id.brightness_value;
      TextView brightnessValue = ViewBindings.findChildViewById(rootView, id);
      if (brightnessValue == null) {
        break missingId;
      }

      id = R.id.contrast_label;
      TextView contrastLabel = ViewBindings.findChildViewById(rootView, id);
      if (contrastLabel == null) {
        break missingId;
      }

      id = R.id.contrast_value;
      TextView contrastValue = ViewBindings.findChildViewById(rootView, id);
      if (contrastValue == null) {
        break missingId;
      }

      // Argument order must match the parameter list. Several arguments share a type (four
      // ConstraintLayout, two EnhancedSlider, four TextView), so a swapped pair would still
      // compile.
      return new EditorBrightnessBinding((ConstraintLayout) rootView, includeTop, includeMiddle,
          barrier, bottomBar, brightnessComponent, contentLayout, divider,
          binding_includeBottom, secondaryLayout, recyclerView, frameContainer, innerLayout, flow,
          fragmentContainer, brightnessSlider, contrastSlider, brightnessLabel, brightnessValue,
          contrastLabel, contrastValue);
    }
    // Reached only by a required miss, with id holding that view's id. For example, with every
    // view through content_frame found but brightness_slider absent, the message names
    // brightness_slider.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the change colors editor layout into a holder rooted at a ConstraintLayout, created either
 * by inflate or by bind on an existing tree. bind resolves two optional panels first, leaving
 * their fields null when absent. It then requires a bottom bar, the content layout, two fragment
 * containers, the colors component and the controls panel. The first required view that is missing
 * stops binding with a NullPointerException naming it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.ui.binding.ContainerBinding;
import app.ui.binding.TwoPanelBinding;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.visual.components.BottomBar;
import com.ixlevia.telmelix.visual.components.EditorChangeColorsComponent;

public final class EditorChangeColorsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Null when no view with ID top_panel1 is found under the root, so callers check it before use.
   */
  @Nullable
  public final ContainerBinding topPanel;

  @Nullable
  public final TwoPanelBinding headerPanel;

  @NonNull
  public final BottomBar bottomBar;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final FragmentContainerView fragmentContainer;

  @NonNull
  public final EditorChangeColorsComponent changeColorsComponent;

  @NonNull
  public final RecyclerPanelBinding controlsPanel;

  /**
   * Found under fragment_container_4, distinct from fragmentContainer, which uses
   * fragment_container_2.
   */
  @NonNull
  public final FragmentContainerView sideFragmentContainer;

  private EditorChangeColorsBinding(@NonNull ConstraintLayout rootView,
      @Nullable ContainerBinding topPanel, @Nullable TwoPanelBinding headerPanel,
      @NonNull BottomBar bottomBar, @NonNull ConstraintLayout contentLayout,
      @NonNull FragmentContainerView fragmentContainer,
      @NonNull EditorChangeColorsComponent changeColorsComponent,
      @NonNull RecyclerPanelBinding controlsPanel,
      @NonNull FragmentContainerView sideFragmentContainer) {
    this.rootView = rootView;
    this.topPanel = topPanel;
    this.headerPanel = headerPanel;
    this.bottomBar = bottomBar;
    this.contentLayout = contentLayout;
    this.fragmentContainer = fragmentContainer;
    this.changeColorsComponent = changeColorsComponent;
    this.controlsPanel = controlsPanel;
    this.sideFragmentContainer = sideFragmentContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditorChangeColorsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToRoot false so the parent only shapes layout params, then adds the view
   * itself when asked. Since addView is called on parent, it must be non-null if attachToParent is
   * true.
   */
  @NonNull
  public static EditorChangeColorsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.editor_change_colors, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditorChangeColorsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Optional panels never leave the block: a missing one just gives a null nested binding, and
      // its id is overwritten by the next lookup.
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

      // Required views follow. Each assigns id first, so a null result exits with id naming the
      // missing view.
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

      id = R.id.fragment_container_2;
      FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.operations_component;
      EditorChangeColorsComponent changeColorsComponent = ViewBindings.findChildViewById(rootView, id);
      if (changeColorsComponent == null) {
        break missingId;
      }

      id = R.id.viewrecycler_panel;
      View controlsPanel = ViewBindings.findChildViewById(rootView, id);
      if (controlsPanel == null) {
        break missingId;
      }
      // The nested controls panel binding is created before the side container is checked, so a
      // missing fragment_container_4 still fails after RecyclerPanelBinding.bind has run.
      RecyclerPanelBinding binding_controlsPanel = RecyclerPanelBinding.bind(controlsPanel);

      id = R.id.fragment_container_4;
      FragmentContainerView sideFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (sideFragmentContainer == null) {
        break missingId;
      }

      // The root cast happens only when every required view exists; a root that is not a
      // ConstraintLayout throws ClassCastException.
      return new EditorChangeColorsBinding((ConstraintLayout) rootView, binding_topPanel,
          binding_headerPanel, bottomBar, contentLayout, fragmentContainer, changeColorsComponent,
          binding_controlsPanel, sideFragmentContainer);
    }
    // getResourceName converts the integer id back to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

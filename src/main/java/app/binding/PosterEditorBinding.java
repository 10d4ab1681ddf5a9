/*
 * Binds the poster editor layout into a holder rooted at a ConstraintLayout. inflate creates the
 * tree and hands it to bind, which wraps two optional panels when present. bind also requires the
 * content layout, a PosterLayout, a fragment container and the controls panel. Nested panels get
 * their own binding objects, and parentLayout is the root itself.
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
import com.ixlevia.telmelix.visual.components.PosterLayout;

public final class PosterEditorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Null when no view with ID top_panel1 is present under the root.
   */
  @Nullable
  public final ContainerBinding topPanel;

  @Nullable
  public final TwoPanelBinding headerPanel;

  @NonNull
  public final ConstraintLayout contentLayout;

  /**
   * Found under the ID operations_component. That view must be a PosterLayout, or the assignment
   * in bind throws ClassCastException.
   */
  @NonNull
  public final PosterLayout posterLayout;

  @NonNull
  public final FragmentContainerView fragmentContainer;

  @NonNull
  public final RecyclerPanelBinding controlsPanel;

  @NonNull
  public final ConstraintLayout parentLayout;

  private PosterEditorBinding(@NonNull ConstraintLayout rootView,
      @Nullable ContainerBinding topPanel, @Nullable TwoPanelBinding headerPanel,
      @NonNull ConstraintLayout contentLayout, @NonNull PosterLayout posterLayout,
      @NonNull FragmentContainerView fragmentContainer,
      @NonNull RecyclerPanelBinding controlsPanel, @NonNull ConstraintLayout parentLayout) {
    this.rootView = rootView;
    this.topPanel = topPanel;
    this.headerPanel = headerPanel;
    this.contentLayout = contentLayout;
    this.posterLayout = posterLayout;
    this.fragmentContainer = fragmentContainer;
    this.controlsPanel = controlsPanel;
    this.parentLayout = parentLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PosterEditorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToRoot false and adds the view afterwards only on request, so parent must
   * be non-null whenever attachToParent is true.
   */
  @NonNull
  public static PosterEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.poster_editor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PosterEditorBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Optional panels: missing ones yield null bindings without leaving the block.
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

      // Required lookups: id is set before each one, so breaking out on null leaves it naming the
      // missing view.
      id = R.id.content_layout;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.operations_component;
      PosterLayout posterLayout = ViewBindings.findChildViewById(rootView, id);
      if (posterLayout == null) {
        break missingId;
      }

      id = R.id.fragment_container_3;
      FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.viewrecycler_panel;
      View controlsPanel = ViewBindings.findChildViewById(rootView, id);
      if (controlsPanel == null) {
        break missingId;
      }
      // Reached only when the panel view exists, so RecyclerPanelBinding.bind never gets null
      // here.
      RecyclerPanelBinding binding_controlsPanel = RecyclerPanelBinding.bind(controlsPanel);

      // Same object as the root; a root of another type throws ClassCastException.
      ConstraintLayout parentLayout = (ConstraintLayout) rootView;

      return new PosterEditorBinding((ConstraintLayout) rootView, binding_topPanel,
          binding_headerPanel, contentLayout, posterLayout, fragmentContainer,
          binding_controlsPanel, parentLayout);
    }
    // For example, without a fragment_container_3 view, id holds that resource, and its name is
    // appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Gives typed access to the views of the editor_base_operations layout, including an operations
 * component, a bottom bar, a recycler panel wrapped in RecyclerPanelBinding and two optional panel
 * bindings. The inflate overloads build the layout and pass its root to bind, which looks up each
 * child by id in a fixed order. Only the two panels may be missing; any other missing view makes
 * bind throw a NullPointerException with the missing resource name. The root is stored twice, as
 * rootView and as contentLayout.
 */
package app.binding;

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

import app.ui.binding.ContainerBinding;
import app.ui.binding.TwoPanelBinding;

public final class EditorBaseOperationsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @Nullable
  public final ContainerBinding leftPanel;

  @Nullable
  public final TwoPanelBinding rightPanel;

  @NonNull
  public final BottomBar bottomBar;

  /**
   * Filled from the view with id content_layout; it is a child of the root, unlike contentLayout.
   */
  @NonNull
  public final ConstraintLayout topLayout;

  /**
   * Typed as a plain View and filled from the fragment_container_2 id, so any view class in that
   * slot is accepted.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final EditorBaseOperationsComponent operations;

  @NonNull
  public final RecyclerPanelBinding zoomControls;

  @NonNull
  public final FrameLayout frameContainer;

  /**
   * Same object as rootView, which getRoot returns.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  private EditorBaseOperationsBinding(@NonNull ConstraintLayout rootView,
      @Nullable ContainerBinding leftPanel, @Nullable TwoPanelBinding rightPanel,
      @NonNull BottomBar bottomBar, @NonNull ConstraintLayout topLayout, @NonNull View divider,
      @NonNull EditorBaseOperationsComponent operations, @NonNull RecyclerPanelBinding zoomControls,
      @NonNull FrameLayout frameContainer, @NonNull ConstraintLayout contentLayout) {
    this.rootView = rootView;
    this.leftPanel = leftPanel;
    this.rightPanel = rightPanel;
    this.bottomBar = bottomBar;
    this.topLayout = topLayout;
    this.divider = divider;
    this.operations = operations;
    this.zoomControls = zoomControls;
    this.frameContainer = frameContainer;
    this.contentLayout = contentLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditorBaseOperationsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is left detached and gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditorBaseOperationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false keeps the returned view as the layout root that bind
    // expects. A true attachToParent then adds it by hand and needs a non-null parent.
    View root = inflater.inflate(R.layout.editor_base_operations, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditorBaseOperationsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Optional panels; may be absent from this layout
      id = R.id.top_panel1;
      // Each optional lookup overwrites id too, but no break follows it, so the error path only
      // ever reports a required view.
      View leftPanel = ViewBindings.findChildViewById(rootView, id);
      ContainerBinding binding_leftPanel;
      if (leftPanel == null) {
        binding_leftPanel = null;
      } else {
        binding_leftPanel = ContainerBinding.bind(leftPanel);
      }

      id = R.id.bottom_panel1;
      View rightPanel = ViewBindings.findChildViewById(rootView, id);
      TwoPanelBinding binding_rightPanel;
      if (rightPanel == null) {
        binding_rightPanel = null;
      } else {
        binding_rightPanel = TwoPanelBinding.bind(rightPanel);
      }

      id = R.id.bottom_bar;
      BottomBar bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.content_layout;
      ConstraintLayout topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      id = R.id.fragment_container_2;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.operations_component;
      EditorBaseOperationsComponent operations = ViewBindings.findChildViewById(rootView, id);
      if (operations == null) {
        break missingId;
      }

      // Unlike the panels, this nested layout is required: a missing view breaks out before
      // RecyclerPanelBinding.bind is reached.
      id = R.id.viewrecycler_panel;
      View zoomControls = ViewBindings.findChildViewById(rootView, id);
      if (zoomControls == null) {
        break missingId;
      }
      RecyclerPanelBinding binding_zoomControls = RecyclerPanelBinding.bind(zoomControls);

      id = R.id.frame_layout_2;
      FrameLayout frameContainer = ViewBindings.findChildViewById(rootView, id);
      if (frameContainer == null) {
        break missingId;
      }

      // The root view doubles as the content layout
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      // Requires the root to be a ConstraintLayout, as the earlier cast to contentLayout already
      // did.
      return new EditorBaseOperationsBinding((ConstraintLayout) rootView, binding_leftPanel,
          binding_rightPanel, bottomBar, topLayout, divider, operations, binding_zoomControls,
          frameContainer, contentLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Exposes the blend layout's views as typed fields: a bottom bar, content and side containers, a
 * blend component, a recycler list, a nested list panel, and two panels that may be absent.
 * inflate builds the layout and hands its root to bind. bind resolves the children in a fixed
 * order, wraps sub-layouts in their own binding classes, and throws at the first required view it
 * cannot find. The two optional panels are left null instead of causing a failure, so callers must
 * null-check controlPanel and headerPanel.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.ui.binding.ContainerBinding;
import app.ui.binding.TwoPanelBinding;

import com.ironsource.sdk.mediation.R;
import com.ixlevia.telmelix.visual.components.BottomBar;
import com.ixlevia.telmelix.visual.components.EditorBlendComponent;

public final class BlendBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  /**
   * Null when no view with the top panel id exists under the root; otherwise it is a nested
   * binding over that view.
   */
  @Nullable
  public final ContainerBinding controlPanel;

  /**
   * Null when no view with the bottom panel id exists under the root; otherwise it is a nested
   * binding over that view.
   */
  @Nullable
  public final TwoPanelBinding headerPanel;

  @NonNull
  public final BottomBar bottomBar;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final EditorBlendComponent blendComponent;

  /**
   * Nested binding over the list panel view, built by its own bind call once that view is found.
   */
  @NonNull
  public final RecyclerPanelBinding listPanel;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final RelativeLayout sideLayout;

  /**
   * The same object as root, because bind fills both from the one rootView.
   */
  @NonNull
  public final ConstraintLayout containerLayout;

  private BlendBinding(@NonNull ConstraintLayout root, @Nullable ContainerBinding controlPanel,
      @Nullable TwoPanelBinding headerPanel, @NonNull BottomBar bottomBar,
      @NonNull ConstraintLayout contentLayout, @NonNull FrameLayout frameLayout,
      @NonNull EditorBlendComponent blendComponent, @NonNull RecyclerPanelBinding listPanel,
      @NonNull RecyclerView recyclerView, @NonNull RelativeLayout sideLayout,
      @NonNull ConstraintLayout containerLayout) {
    this.root = root;
    this.controlPanel = controlPanel;
    this.headerPanel = headerPanel;
    this.bottomBar = bottomBar;
    this.contentLayout = contentLayout;
    this.frameLayout = frameLayout;
    this.blendComponent = blendComponent;
    this.listPanel = listPanel;
    this.recyclerView = recyclerView;
    this.sideLayout = sideLayout;
    this.containerLayout = containerLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static BlendBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BlendBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent is used only for layout params; the view is added below, so a true flag with a
    // null parent fails at addView.
    View root = inflater.inflate(R.layout.blend, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BlendBinding bind(@NonNull View rootView) {
    int id;
    // id is set only before the required lookups. The optional panel lookups below never touch it,
    // so an absent panel can never be the view named in the exception.
    missingId: {
      // The two panels are optional in this layout
      View controlPanel = ViewBindings.findChildViewById(rootView, R.id.top_panel1);
      ContainerBinding controlPanelBinding;
      if (controlPanel != null) {
        // Hands the panel's own children to ContainerBinding.bind, so whatever that call checks on
        // this subtree also applies here.
        controlPanelBinding = ContainerBinding.bind(controlPanel);
      }
      else {
        controlPanelBinding = null;
      }
      View headerPanel = ViewBindings.findChildViewById(rootView, R.id.bottom_panel1);
      TwoPanelBinding headerPanelBinding;
      if (headerPanel != null) {
        headerPanelBinding = TwoPanelBinding.bind(headerPanel);
      }
      else {
        headerPanelBinding = null;
      }
      // From here on, each lookup saves its id before searching, so a failed lookup leaves id
      // pointing at the view that is missing.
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
      // The result is typed as FrameLayout, so a view of another class under this id throws
      // ClassCastException instead of being reported as missing.
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = R.id.operations_component;
      EditorBlendComponent blendComponent = ViewBindings.findChildViewById(rootView, id);
      if (blendComponent == null) {
        break missingId;
      }

      id = R.id.viewrecycler_panel;
      View listPanel = ViewBindings.findChildViewById(rootView, id);
      if (listPanel == null) {
        break missingId;
      }
      // Reached only when listPanel is non-null; the nested bind then resolves that subtree's own
      // children.
      RecyclerPanelBinding listPanelBinding = RecyclerPanelBinding.bind(listPanel);

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.content_frame;
      RelativeLayout sideLayout = ViewBindings.findChildViewById(rootView, id);
      if (sideLayout == null) {
        break missingId;
      }

      // Reuses the root itself, cast again. A root that is not a ConstraintLayout throws
      // ClassCastException here and again in the constructor call.
      ConstraintLayout containerLayout = (ConstraintLayout) rootView;

      return new BlendBinding((ConstraintLayout) rootView, controlPanelBinding, headerPanelBinding,
          bottomBar, contentLayout, frameLayout, blendComponent, listPanelBinding, recyclerView,
          sideLayout, containerLayout);
    }
    // Reached only through a break. getResourceName turns the saved id into its resource name for
    // the message, so a missing recycler view is reported by its recycler_view entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the editor_bottom layout: inflate builds the tree and hands its root to bind, which
 * resolves each child by id in a fixed order. The top and bottom panel includes are optional and
 * stay null when absent. Every other view is required, and the first one missing ends binding with
 * an exception that names its resource. The nested recycler panel binding is built from its own
 * root view and checks that view's children in turn.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ironsource.sdk.mediation.R;
import com.ixlevia.telmelix.visual.components.BottomBar;
import com.ixlevia.telmelix.visual.components.EditorSelectionView;

import app.ui.binding.ContainerBinding;
import app.ui.binding.TwoPanelBinding;

public final class EditorBottomBinding implements ViewBinding {
  private final ConstraintLayout root;

  public final ContainerBinding topPanel;

  public final TwoPanelBinding bottomPanel;

  public final BottomBar bottomBar;

  public final ConstraintLayout container;

  /**
   * Typed as plain View, so a view of any class with the fragment_container_2 id satisfies the
   * lookup.
   */
  public final View divider;

  public final EditorSelectionView selectionView;

  public final RecyclerPanelBinding recyclerPanel;

  public final RecyclerView recyclerView;

  /**
   * The same object as root, since both come from rootView in bind.
   */
  public final ConstraintLayout rootLayout;

  private EditorBottomBinding(ConstraintLayout root, ContainerBinding topPanel,
      TwoPanelBinding bottomPanel, BottomBar bottomBar, ConstraintLayout container, View divider,
      EditorSelectionView selectionView, RecyclerPanelBinding recyclerPanel,
      RecyclerView recyclerView, ConstraintLayout rootLayout) {
    this.root = root;
    this.topPanel = topPanel;
    this.bottomPanel = bottomPanel;
    this.bottomBar = bottomBar;
    this.container = container;
    this.divider = divider;
    this.selectionView = selectionView;
    this.recyclerPanel = recyclerPanel;
    this.recyclerView = recyclerView;
    this.rootLayout = rootLayout;
  }

  @Override
  public ConstraintLayout getRoot() {
    return root;
  }

  public static EditorBottomBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static EditorBottomBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // With attach set to false, parent only supplies layout params and the root itself is
    // returned. Attaching, if requested, is a separate addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.editor_bottom, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static EditorBottomBinding bind(View rootView) {
    int id;
    missingId: {
      // id is overwritten before each lookup so the final throw can name whichever view was not
      // found.
      id = R.id.top_panel1;
      ContainerBinding topPanel;
      View topPanel_;
      topPanel_ = ViewBindings.findChildViewById(rootView, id);
      // An absent panel is allowed and leaves the field null rather than breaking out.
      if (topPanel_ == null) {
        topPanel = null;
      } else {
        topPanel = ContainerBinding.bind(topPanel_);
      }

      id = R.id.bottom_panel1;
      TwoPanelBinding bottomPanel;
      View bottomPanel_;
      bottomPanel_ = ViewBindings.findChildViewById(rootView, id);
      if (bottomPanel_ == null) {
        bottomPanel = null;
      } else {
        bottomPanel = TwoPanelBinding.bind(bottomPanel_);
      }

      id = R.id.bottom_bar;
      BottomBar bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.content_layout;
      ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.fragment_container_2;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.operations_component;
      EditorSelectionView selectionView = ViewBindings.findChildViewById(rootView, id);
      if (selectionView == null) {
        break missingId;
      }

      id = R.id.viewrecycler_panel;
      View recyclerPanel_ = ViewBindings.findChildViewById(rootView, id);
      if (recyclerPanel_ == null) {
        break missingId;
      }
      // May throw from inside the nested bind if the panel's own required children are absent.
      RecyclerPanelBinding recyclerPanel = RecyclerPanelBinding.bind(recyclerPanel_);

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout, even after every child
      // lookup has passed.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;
      return new EditorBottomBinding((ConstraintLayout) rootView, topPanel, bottomPanel, bottomBar,
          container, divider, selectionView, recyclerPanel, recyclerView, rootLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

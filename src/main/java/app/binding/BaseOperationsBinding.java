/*
 * Gives typed access to the views of the base_operations layout, so callers do not repeat lookups.
 * inflate builds the view tree and passes its root to bind. bind finds each child by resource id
 * in a fixed order and builds the holder from the results. The top panel and header subtrees are
 * wrapped in their own binding classes and may be absent. Every other child is required, and the
 * first one missing stops bind with an exception.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.ui.binding.ContainerBinding;
import app.ui.binding.TwoPanelBinding;
import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.visual.components.BottomBar;
import com.ixlevia.telmelix.visual.components.EditorBaseOperationsComponent;

public final class BaseOperationsBinding implements ViewBinding {
  /**
   * Root of the bound tree. The same object is also exposed publicly as rootLayout.
   */
  private final ConstraintLayout rootView;

  public final BottomBar bottomBar;

  public final ConstraintLayout contentLayout;

  public final View dividerView;

  /**
   * Null when no child has the bottom_panel1 id; bind does not treat the header as required.
   */
  public final TwoPanelBinding header;

  public final EditorBaseOperationsComponent operationsComponent;

  public final FrameLayout frameLayout;

  public final RecyclerPanelBinding recyclerPanel;

  public final ConstraintLayout rootLayout;

  /**
   * Null when no child has the top_panel1 id; otherwise a ContainerBinding over that subtree.
   */
  public final ContainerBinding topPanel;

  private BaseOperationsBinding(ConstraintLayout rootView,
      ContainerBinding topPanel, TwoPanelBinding header, BottomBar bottomBar,
      ConstraintLayout contentLayout, View dividerView,
      EditorBaseOperationsComponent operationsComponent, RecyclerPanelBinding recyclerPanel,
      FrameLayout frameLayout, ConstraintLayout rootLayout) {
    this.rootView = rootView;
    this.topPanel = topPanel;
    this.header = header;
    this.bottomBar = bottomBar;
    this.contentLayout = contentLayout;
    this.dividerView = dividerView;
    this.operationsComponent = operationsComponent;
    this.recyclerPanel = recyclerPanel;
    this.frameLayout = frameLayout;
    this.rootLayout = rootLayout;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false, so the root gets no layout params from a parent and is never
   * added anywhere.
   */
  public static BaseOperationsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static BaseOperationsBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating with false and adding afterwards lets the root take layout params from parent
    // before bind runs. attachToParent true needs a non-null parent, because addView is called on
    // it.
    View root = inflater.inflate(R.layout.base_operations, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static BaseOperationsBinding bind(View rootView) {
    // Set before every lookup, so a break out of the labeled block leaves it holding the id of the
    // view that was missing.
    int id;
    missingId: {
      id = R.id.top_panel1;
      View viewtopPanel = ViewBindings.findChildViewById(rootView, id);
      ContainerBinding topPanel;
      // An absent top panel is tolerated. topPanel stays null, and the next assignment overwrites
      // id, so this id never reaches the error message.
      if (viewtopPanel != null) {
        topPanel = ContainerBinding.bind(viewtopPanel);
      } else {
        topPanel = null;
      }

      id = R.id.bottom_panel1;
      View viewheader = ViewBindings.findChildViewById(rootView, id);
      TwoPanelBinding header;
      if (viewheader != null) {
        header = TwoPanelBinding.bind(viewheader);
      } else {
        header = null;
      }

      id = R.id.bottom_bar;
      BottomBar bottomBar = ViewBindings.findChildViewById(rootView, id);
      // Example: with bottom_bar absent, id still equals R.id.bottom_bar. The break skips every
      // later lookup, and the message ends with that entry's resource name.
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.content_layout;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.fragment_container_2;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      id = R.id.operations_component;
      EditorBaseOperationsComponent operationsComponent = ViewBindings.findChildViewById(rootView, id);
      if (operationsComponent == null) {
        break missingId;
      }

      id = R.id.viewrecycler_panel;
      View viewrecyclerPanel = ViewBindings.findChildViewById(rootView, id);
      if (viewrecyclerPanel == null) {
        break missingId;
      }
      // Runs only after the null check, so the nested binding always gets an existing subtree.
      RecyclerPanelBinding recyclerPanel = RecyclerPanelBinding.bind(viewrecyclerPanel);

      id = R.id.frame_layout_2;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      // The cast throws ClassCastException for a root of any other type. This one reference fills
      // both rootView and rootLayout.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;
      return new BaseOperationsBinding(rootLayout, topPanel, header, bottomBar, contentLayout,
          dividerView, operationsComponent, recyclerPanel, frameLayout, rootLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

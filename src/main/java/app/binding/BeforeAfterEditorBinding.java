/*
 * Inflates or binds the before_after_editor layout and exposes its children. Two of them are
 * wrapped in their own bindings: the top panel through ContainerBinding and the recycler panel
 * through BottomControlsBinding. inflate always inflates detached, then bind resolves each
 * required id in order and fails on the first absent one with a NullPointerException naming it.
 * The root ConstraintLayout is exposed twice, through getRoot() and as contentLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.visual.components.BeforeAfterLayout;
import com.ixlevia.telmelix.visual.components.BottomBar;

import includes.BottomControlsBinding;
import app.ui.binding.ContainerBinding;

public final class BeforeAfterEditorBinding implements ViewBinding {

  private final ConstraintLayout rootView;

  public final ContainerBinding topBar;

  public final BottomBar bottomBar;

  public final BottomControlsBinding bottomControls;

  public final BeforeAfterLayout beforeAfterLayout;

  /**
   * Same object as rootView; bind assigns it from the root by cast rather than by id lookup.
   */
  public final ConstraintLayout contentLayout;

  private BeforeAfterEditorBinding(ConstraintLayout rootView,
      ContainerBinding topBar, BottomBar bottomBar,
      BottomControlsBinding bottomControls,
      BeforeAfterLayout beforeAfterLayout,
      ConstraintLayout contentLayout) {
    this.rootView = rootView;
    this.topBar = topBar;
    this.bottomBar = bottomBar;
    this.bottomControls = bottomControls;
    this.beforeAfterLayout = beforeAfterLayout;
    this.contentLayout = contentLayout;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static BeforeAfterEditorBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static BeforeAfterEditorBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing parent while attachToRoot is false lets the inflater build layout params from parent
    // without adding the view; adding happens below only when asked, and then parent must not be
    // null.
    View root = inflater.inflate(R.layout.before_after_editor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static BeforeAfterEditorBinding bind(View view) {
    int id;
    missingId: {
      id = R.id.top_panel1;
      View topBar = ViewBindings.findChildViewById(view, id);
      if (topBar == null) {
        break missingId;
      }
      // The included top panel is bound as soon as it is found, before the later ids are checked,
      // so its own binding runs even when a later lookup fails.
      ContainerBinding binding_topBar = ContainerBinding.bind(topBar);

      id = R.id.bottom_bar;
      BottomBar bottomBar = ViewBindings.findChildViewById(view, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.viewrecycler_panel;
      View bottomControls = ViewBindings.findChildViewById(view, id);
      if (bottomControls == null) {
        break missingId;
      }
      BottomControlsBinding binding_bottomControls = BottomControlsBinding.bind(bottomControls);

      id = R.id.before_after_layout;
      BeforeAfterLayout beforeAfterLayout = ViewBindings.findChildViewById(view, id);
      if (beforeAfterLayout == null) {
        break missingId;
      }

      ConstraintLayout contentLayout = (ConstraintLayout) view;

      return new BeforeAfterEditorBinding((ConstraintLayout) view, binding_topBar, bottomBar,
          binding_bottomControls, beforeAfterLayout, contentLayout);
    }
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

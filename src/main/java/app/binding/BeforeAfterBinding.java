/*
 * Inflates or wraps the before_after layout and keeps typed references to its children. The root
 * ConstraintLayout is exposed both through getRoot and as contentLayout. Both inflate overloads
 * end in bind, which looks up each child by id once. The top and middle panels become nested
 * bindings, or null when their views are absent, while the comparison view, bottom bar and bottom
 * panel are required. A missing required child makes bind throw a NullPointerException naming that
 * child's resource, so no instance is built with a null in a field marked non-null.
 */
package app.binding;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.visual.components.BeforeAfterLayout;
import com.ixlevia.telmelix.visual.components.BottomBar;

import app.ui.binding.ContainerBinding;
import app.ui.binding.TwoPanelBinding;
import androidx.viewbinding.ViewBinding;

public final class BeforeAfterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Null when the layout has no top_panel1 view, so callers must check it before use.
   */
  @Nullable
  public final ContainerBinding panelTop;

  /**
   * Built from the bottom_panel1 view; null when that view is absent.
   */
  @Nullable
  public final TwoPanelBinding panelMiddle;

  @NonNull
  public final BeforeAfterLayout beforeAfterView;

  @NonNull
  public final BottomBar bottomBar;

  @NonNull
  public final RecyclerPanelBinding panelBottom;

  /**
   * The same object as rootView, because bind casts the root itself instead of looking up a child.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  private BeforeAfterBinding(@NonNull ConstraintLayout rootView,
      @Nullable ContainerBinding panelTop, @Nullable TwoPanelBinding panelMiddle,
      @NonNull BeforeAfterLayout beforeAfterView, @NonNull BottomBar bottomBar,
      @NonNull RecyclerPanelBinding panelBottom, @NonNull ConstraintLayout contentLayout) {
    this.rootView = rootView;
    this.panelTop = panelTop;
    this.panelMiddle = panelMiddle;
    this.beforeAfterView = beforeAfterView;
    this.bottomBar = bottomBar;
    this.panelBottom = panelBottom;
    this.contentLayout = contentLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BeforeAfterBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no parent layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BeforeAfterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching the view, so the parent only supplies layout
    // params; when attachToParent is true the parent must be non-null because addView is called on
    // it.
    View root = inflater.inflate(R.layout.before_after, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BeforeAfterBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup records its id and breaks out to the shared throw below; the success path
    // returns inside the block, so the code after it runs only when a view is missing.
    missingId: {
      // The top and middle panels may be absent from the layout
      View panelTopView = ViewBindings.findChildViewById(rootView, R.id.top_panel1);
      ContainerBinding panelTop;
      if (panelTopView != null) {
        panelTop = ContainerBinding.bind(panelTopView);
      } else {
        panelTop = null;
      }

      View panelMiddleView = ViewBindings.findChildViewById(rootView, R.id.bottom_panel1);
      TwoPanelBinding panelMiddle;
      if (panelMiddleView != null) {
        panelMiddle = TwoPanelBinding.bind(panelMiddleView);
      } else {
        panelMiddle = null;
      }

      // Required views are checked in the order before_after_view, bottom_bar, viewrecycler_panel,
      // and only the first missing one is reported. For example, if before_after_view is found but
      // bottom_bar is not, id becomes R.id.bottom_bar and viewrecycler_panel is never looked up.
      BeforeAfterLayout beforeAfterView = (BeforeAfterLayout) ViewBindings.findChildViewById(rootView, R.id.before_after_view);
      if (beforeAfterView == null) {
        id = R.id.before_after_view;
        break missingId;
      }

      BottomBar bottomBar = (BottomBar) ViewBindings.findChildViewById(rootView, R.id.bottom_bar);
      if (bottomBar == null) {
        id = R.id.bottom_bar;
        break missingId;
      }

      View panelBottomView = ViewBindings.findChildViewById(rootView, R.id.viewrecycler_panel);
      if (panelBottomView == null) {
        id = R.id.viewrecycler_panel;
        break missingId;
      }
      // The panel's own children are bound by its nested binding class, which is given only the
      // panel view.
      RecyclerPanelBinding panelBottom = RecyclerPanelBinding.bind(panelBottomView);

      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      return new BeforeAfterBinding((ConstraintLayout) rootView, panelTop, panelMiddle,
          beforeAfterView, bottomBar, panelBottom, contentLayout);
    }
    // getResourceName returns the full package:type/entry name, so the message points to the exact
    // missing child.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

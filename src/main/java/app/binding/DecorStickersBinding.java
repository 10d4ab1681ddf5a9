/*
 * Exposes the decor-and-stickers layout's views as typed fields: a decor view, a stickers view, a
 * bottom bar, a fragment container, a recycler list, a nested list panel, and two panels that may
 * be absent. inflate builds the layout and hands its root to bind. bind finds each child under the
 * root in a fixed order and throws at the first required view that is missing. The optional panels
 * are left null, and the root doubles as overlayLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.ui.binding.ContainerBinding;
import app.ui.binding.TwoPanelBinding;

import com.ironsource.sdk.mediation.R;
import com.ixlevia.telmelix.visual.components.BigDecorView;
import com.ixlevia.telmelix.visual.components.BottomBar;
import com.ixlevia.telmelix.visual.components.StickersView;

public final class DecorStickersBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  /**
   * Null when no view with the top panel id exists; otherwise it is a nested binding over that
   * view.
   */
  @Nullable
  public final ContainerBinding controlPanel;

  /**
   * Null when no view with the bottom panel id exists; otherwise it is a nested binding over that
   * view.
   */
  @Nullable
  public final TwoPanelBinding headerPanel;

  @NonNull
  public final BigDecorView decorView;

  @NonNull
  public final BottomBar bottomBar;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final FragmentContainerView fragmentContainer;

  /**
   * Nested binding over the list panel view, created by its own bind once that view is found.
   */
  @NonNull
  public final RecyclerPanelBinding listPanel;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * The same object as root, because both come from the one rootView.
   */
  @NonNull
  public final ConstraintLayout overlayLayout;

  @NonNull
  public final StickersView stickersView;

  private DecorStickersBinding(@NonNull ConstraintLayout root,
      @Nullable ContainerBinding controlPanel, @Nullable TwoPanelBinding headerPanel,
      @NonNull BigDecorView decorView, @NonNull BottomBar bottomBar,
      @NonNull ConstraintLayout contentLayout, @NonNull FragmentContainerView fragmentContainer,
      @NonNull RecyclerPanelBinding listPanel, @NonNull RecyclerView recyclerView,
      @NonNull ConstraintLayout overlayLayout, @NonNull StickersView stickersView) {
    this.root = root;
    this.controlPanel = controlPanel;
    this.headerPanel = headerPanel;
    this.decorView = decorView;
    this.bottomBar = bottomBar;
    this.contentLayout = contentLayout;
    this.fragmentContainer = fragmentContainer;
    this.listPanel = listPanel;
    this.recyclerView = recyclerView;
    this.overlayLayout = overlayLayout;
    this.stickersView = stickersView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static DecorStickersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DecorStickersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; the view is added below, so a true flag with a null
    // parent fails at addView.
    View root = inflater.inflate(R.layout.decor_stickers, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DecorStickersBinding bind(@NonNull View rootView) {
    int id;
    // The panel lookups below never assign id, so a missing panel can't be reported. Each required
    // lookup sets id first, so a break leaves it at the missing view.
    missingId: {
      // The two panels are optional in this layout
      View controlPanel = ViewBindings.findChildViewById(rootView, R.id.top_panel1);
      ContainerBinding controlPanelBinding;
      if (controlPanel != null) {
        // Passes the panel view to ContainerBinding.bind, which builds the nested binding for that
        // subtree.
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
      id = R.id.decor_view;
      BigDecorView decorView = ViewBindings.findChildViewById(rootView, id);
      if (decorView == null) {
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

      id = R.id.fragment_container_2;
      // Typed as FragmentContainerView, so a view of another class under this id throws
      // ClassCastException instead of being reported as missing.
      FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.viewrecycler_panel;
      View listPanel = ViewBindings.findChildViewById(rootView, id);
      if (listPanel == null) {
        break missingId;
      }
      // Runs only after listPanel is confirmed non-null; the nested bind resolves that subtree's
      // own children.
      RecyclerPanelBinding listPanelBinding = RecyclerPanelBinding.bind(listPanel);

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // This cast comes before the stickers lookup. A non-ConstraintLayout root therefore throws
      // ClassCastException here even if the stickers view is also missing.
      ConstraintLayout overlayLayout = (ConstraintLayout) rootView;

      id = R.id.stickers_view;
      StickersView stickersView = ViewBindings.findChildViewById(rootView, id);
      if (stickersView == null) {
        break missingId;
      }

      return new DecorStickersBinding((ConstraintLayout) rootView, controlPanelBinding,
          headerPanelBinding, decorView, bottomBar, contentLayout, fragmentContainer,
          listPanelBinding, recyclerView, overlayLayout, stickersView);
    }
    // Reached only by a break. The saved id becomes its resource name in the message, so a missing
    // stickers view is reported by its stickers_view entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

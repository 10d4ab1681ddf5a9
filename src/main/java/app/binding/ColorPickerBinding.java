/*
 * Exposes the color picker layout's views as typed fields: a bottom bar, a color picker, a draw
 * view, a grid painter, a recycler list, containers, and two panels that may be absent. inflate
 * builds the layout and passes its root to bind. bind looks up each child under the root in a
 * fixed order and throws at the first required one that is absent. The optional panels become null
 * bindings, and the root is exposed twice, as root and as containerLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.ixlevia.telmelix.visual.components.ColorPickerLayout;
import com.ixlevia.telmelix.visual.components.DrawView;
import com.ixlevia.telmelix.visual.components.GridPainter;

public final class ColorPickerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  /**
   * Null when the layout has no view with the top panel id; otherwise it is a nested binding over
   * that view.
   */
  @Nullable
  public final ContainerBinding controlPanel;

  /**
   * Null when the layout has no view with the bottom panel id; otherwise it is a nested binding
   * over that view.
   */
  @Nullable
  public final TwoPanelBinding headerPanel;

  @NonNull
  public final BottomBar bottomBar;

  @NonNull
  public final ColorPickerLayout colorPicker;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final DrawView drawView;

  /**
   * Typed only as View, so any view class under this id binds without a cast failure.
   */
  @NonNull
  public final View overlayView;

  @NonNull
  public final GridPainter gridPainter;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final RelativeLayout sideLayout;

  /**
   * The same object as root, since both come from the one rootView.
   */
  @NonNull
  public final ConstraintLayout containerLayout;

  private ColorPickerBinding(@NonNull ConstraintLayout root,
      @Nullable ContainerBinding controlPanel, @Nullable TwoPanelBinding headerPanel,
      @NonNull BottomBar bottomBar, @NonNull ColorPickerLayout colorPicker,
      @NonNull ConstraintLayout contentLayout, @NonNull DrawView drawView,
      @NonNull View overlayView, @NonNull GridPainter gridPainter,
      @NonNull RecyclerView recyclerView, @NonNull RelativeLayout sideLayout,
      @NonNull ConstraintLayout containerLayout) {
    this.root = root;
    this.controlPanel = controlPanel;
    this.headerPanel = headerPanel;
    this.bottomBar = bottomBar;
    this.colorPicker = colorPicker;
    this.contentLayout = contentLayout;
    this.drawView = drawView;
    this.overlayView = overlayView;
    this.gridPainter = gridPainter;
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
  public static ColorPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ColorPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets the parent only for layout params; the view is attached by hand below, so
    // a true flag with a null parent fails at addView.
    View root = inflater.inflate(R.layout.color_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ColorPickerBinding bind(@NonNull View rootView) {
    int id;
    // Optional panels are looked up without assigning id, so their absence never reaches the
    // exception. Each required lookup sets id first, so a break leaves id at the missing view.
    missingId: {
      // The two panels are optional in this layout
      View controlPanel = ViewBindings.findChildViewById(rootView, R.id.top_panel1);
      ContainerBinding controlPanelBinding;
      if (controlPanel != null) {
        // Delegates that subtree's children to ContainerBinding.bind, so whatever that call checks
        // applies here too.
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
      id = R.id.bottom_bar;
      BottomBar bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.color_picker;
      // Lookup results are assigned to concrete types, so a view of a different class under an id
      // throws ClassCastException rather than the missing-view exception.
      ColorPickerLayout colorPicker = ViewBindings.findChildViewById(rootView, id);
      if (colorPicker == null) {
        break missingId;
      }

      id = R.id.content_layout;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.draw_view;
      DrawView drawView = ViewBindings.findChildViewById(rootView, id);
      if (drawView == null) {
        break missingId;
      }

      id = R.id.fragment_container_2;
      // The same id is bound as FrameLayout and as FragmentContainerView in other layouts; here
      // any view type is accepted.
      View overlayView = ViewBindings.findChildViewById(rootView, id);
      if (overlayView == null) {
        break missingId;
      }

      id = R.id.grid_painter;
      GridPainter gridPainter = ViewBindings.findChildViewById(rootView, id);
      if (gridPainter == null) {
        break missingId;
      }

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

      // Reuses the root, cast again, as containerLayout. A non-ConstraintLayout root throws
      // ClassCastException here.
      ConstraintLayout containerLayout = (ConstraintLayout) rootView;

      return new ColorPickerBinding((ConstraintLayout) rootView, controlPanelBinding,
          headerPanelBinding, bottomBar, colorPicker, contentLayout, drawView, overlayView,
          gridPainter, recyclerView, sideLayout, containerLayout);
    }
    // Reached only by a break. The saved id is turned into its resource name, so a missing draw
    // view is reported by its draw_view entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Wraps the editor2 layout in typed view references. inflate builds the view tree and passes its
 * root to bind, which looks up each id under that root. The top and bottom panels are optional
 * nested bindings. Every other view is required, including a recycler panel that is itself wrapped
 * by RecyclerPanelBinding.bind. The first required id not found ends the lookup and becomes the
 * exception message, and later views are never searched.
 */
package app.binding;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;

import com.ironsource.sdk.mediation.R;
import com.ixlevia.telmelix.visual.components.BottomBar;
import com.ixlevia.telmelix.visual.components.ColorPickerLayout;
import com.ixlevia.telmelix.visual.components.EditorBasePhotoView;
import com.ixlevia.telmelix.visual.components.FiguresLayout;
import com.ixlevia.telmelix.visual.components.GridPainter;

import app.ui.binding.ContainerBinding;
import app.ui.binding.TwoPanelBinding;

public final class EditorBinding2 implements androidx.viewbinding.ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @Nullable
  public final ContainerBinding panelTop;

  @Nullable
  public final TwoPanelBinding panelBottom;

  @NonNull
  public final Barrier barrier;

  @NonNull
  public final BottomBar bottomBar;

  @NonNull
  public final ColorPickerLayout colorPicker;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final FiguresLayout figuresLayout;

  /**
   * Plain View, so bind performs no cast on it; it is filled from the fragment_container_2 id.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final GridPainter gridPainter;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final EditorBasePhotoView photoView;

  @NonNull
  public final RecyclerPanelBinding contentPanel;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final RelativeLayout overlayPanel;

  @NonNull
  public final ConstraintLayout rootLayout;

  private EditorBinding2(@NonNull ConstraintLayout root, @Nullable ContainerBinding panelTop,
      @Nullable TwoPanelBinding panelBottom, @NonNull Barrier barrier,
      @NonNull BottomBar bottomBar, @NonNull ColorPickerLayout colorPicker,
      @NonNull ConstraintLayout container, @NonNull FiguresLayout figuresLayout,
      @NonNull View divider, @NonNull GridPainter gridPainter, @NonNull Guideline guideline,
      @NonNull EditorBasePhotoView photoView, @NonNull RecyclerPanelBinding contentPanel,
      @NonNull RecyclerView recyclerView, @NonNull RelativeLayout overlayPanel,
      @NonNull ConstraintLayout rootLayout) {
    this.root = root;
    this.panelTop = panelTop;
    this.panelBottom = panelBottom;
    this.barrier = barrier;
    this.bottomBar = bottomBar;
    this.colorPicker = colorPicker;
    this.container = container;
    this.figuresLayout = figuresLayout;
    this.divider = divider;
    this.gridPainter = gridPainter;
    this.guideline = guideline;
    this.photoView = photoView;
    this.contentPanel = contentPanel;
    this.recyclerView = recyclerView;
    this.overlayPanel = overlayPanel;
    this.rootLayout = rootLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static EditorBinding2 inflate(@NonNull LayoutInflater inflater) {
    // With no parent the inflater has nothing from which to build layout params for the root, and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditorBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false so inflate returns the layout's own root rather than parent;
    // parent still lets the inflater build matching layout params.
    View root = inflater.inflate(R.layout.editor2, parent, false);
    // Attaching by hand keeps bind working on the layout root; parent must be non-null whenever
    // attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditorBinding2 bind(@NonNull View rootView) {
    // A missing required view breaks out of the block with its id.
    int id;
    missingId: {
      // Both panels are optional: a missing view yields a null binding and does not touch id, so
      // it can never cause the exception below.
      View panelTop = ViewBindings.findChildViewById(rootView, R.id.top_panel1);
      ContainerBinding binding_panelTop = panelTop == null ? null : ContainerBinding.bind(panelTop);
      View panelBottom = ViewBindings.findChildViewById(rootView, R.id.bottom_panel1);
      TwoPanelBinding binding_panelBottom = panelBottom == null ? null : TwoPanelBinding.bind(panelBottom);
      // Required lookups run in field order, and each one sets id first so the failure path knows
      // which view was absent; for example, a missing bottom_bar_2 leaves id equal to
      // R.id.bottom_bar_2 and the color picker is never searched.
      id = R.id.barrier_2;
      Barrier barrier = (Barrier) ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.bottom_bar_2;
      BottomBar bottomBar = (BottomBar) ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.color_picker;
      ColorPickerLayout colorPicker = (ColorPickerLayout) ViewBindings.findChildViewById(rootView, id);
      if (colorPicker == null) {
        break missingId;
      }

      id = R.id.content_layout;
      ConstraintLayout container = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.figures_layout;
      FiguresLayout figuresLayout = (FiguresLayout) ViewBindings.findChildViewById(rootView, id);
      if (figuresLayout == null) {
        break missingId;
      }

      id = R.id.fragment_container_2;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.grid_painter;
      GridPainter gridPainter = (GridPainter) ViewBindings.findChildViewById(rootView, id);
      if (gridPainter == null) {
        break missingId;
      }

      id = R.id.guideline_end;
      Guideline guideline = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.operations_component;
      EditorBasePhotoView photoView = (EditorBasePhotoView) ViewBindings.findChildViewById(rootView, id);
      if (photoView == null) {
        break missingId;
      }

      id = R.id.viewrecycler_panel;
      View panelContent = ViewBindings.findChildViewById(rootView, id);
      RecyclerPanelBinding binding_panelContent;
      // The panel subtree gets its own binding, so its children are reached through contentPanel.
      if (panelContent != null) {
        binding_panelContent = RecyclerPanelBinding.bind(panelContent);
      } else {
        // Required here: a missing viewrecycler_panel breaks out like any plain required view.
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.content_frame;
      RelativeLayout overlayPanel = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (overlayPanel == null) {
        break missingId;
      }

      // rootView is cast twice, once for root and once for rootLayout; a root that is not a
      // ConstraintLayout throws ClassCastException here.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      return new EditorBinding2((ConstraintLayout) rootView, binding_panelTop, binding_panelBottom,
          barrier, bottomBar, colorPicker, container, figuresLayout, divider, gridPainter,
          guideline, photoView, binding_panelContent, recyclerView, overlayPanel, rootLayout);
    }
    // Only reachable by break, with id set to the required lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Holds typed references to the views of the curves_editor layout, so callers reach each child
 * without their own lookups. inflate builds the view tree and passes its root to bind. bind looks
 * each child up by id and wraps the two optional panel includes and the recycler panel in their
 * own bindings. It stops at the first required view that is absent and throws with that view's
 * resource name.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.visual.components.BottomBar;
import com.ixlevia.telmelix.visual.components.CurvesComponent;
import com.ixlevia.telmelix.visual.components.EditorBasePhotoView;
import com.ixlevia.telmelix.visual.components.HistogramView;

import app.ui.binding.ContainerBinding;
import app.ui.binding.TwoPanelBinding;

public final class CurvesEditorBinding implements ViewBinding {
  private final ConstraintLayout root;

  /**
   * Null when the layout has no top_panel1 view, so callers must check it before use. bind has
   * already checked that the later fields, apart from bottomPanel, are non-null.
   */
  public final ContainerBinding topPanel;

  public final TwoPanelBinding bottomPanel;

  public final AppCompatImageView sourceImage;

  public final BottomBar bottomBar;

  public final ConstraintLayout toolsLayout;

  public final ConstraintLayout optionsLayout;

  public final CurvesComponent curvesView;

  public final AppCompatImageView zoomImage;

  public final HistogramView histogramView;

  public final EditorBasePhotoView photoView;

  public final FrameLayout frameContainer;

  /**
   * Nested binding built from the viewrecycler_panel view, so its own required children were
   * checked when this binding was made.
   */
  public final RecyclerPanelBinding recyclerPanel;

  public final AppCompatImageView undoImage;

  public final AppCompatImageView redoImage;

  private CurvesEditorBinding(ConstraintLayout root, ContainerBinding topPanel,
      TwoPanelBinding bottomPanel, AppCompatImageView sourceImage, BottomBar bottomBar,
      ConstraintLayout toolsLayout, ConstraintLayout optionsLayout, CurvesComponent curvesView,
      AppCompatImageView zoomImage, HistogramView histogramView, EditorBasePhotoView photoView,
      FrameLayout frameContainer, RecyclerPanelBinding recyclerPanel, AppCompatImageView undoImage,
      AppCompatImageView redoImage) {
    this.root = root;
    this.topPanel = topPanel;
    this.bottomPanel = bottomPanel;
    this.sourceImage = sourceImage;
    this.bottomBar = bottomBar;
    this.toolsLayout = toolsLayout;
    this.optionsLayout = optionsLayout;
    this.curvesView = curvesView;
    this.zoomImage = zoomImage;
    this.histogramView = histogramView;
    this.photoView = photoView;
    this.frameContainer = frameContainer;
    this.recyclerPanel = recyclerPanel;
    this.undoImage = undoImage;
    this.redoImage = redoImage;
  }

  @Override
  public ConstraintLayout getRoot() {
    return root;
  }

  public static CurvesEditorBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static CurvesEditorBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, even when attachToParent is true, so the result is the layout
    // root and not the parent. Passing parent still gives the root layout params from it.
    View root = inflater.inflate(R.layout.curves_editor, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  public static CurvesEditorBinding bind(View rootView) {
    // Set before each lookup, so after a break it holds the id of the view that was not found.
    int id;
    // Labeled block: each failed required lookup breaks out to the throw below, and the return at
    // its end is the only normal exit. Lookups run in a fixed order, so only the first missing
    // view is reported.
    missingId: {
      id = R.id.top_panel1;
      ContainerBinding topPanel;
      View topPanel_;
      // findChildViewById searches below the root, never the root itself, and returns null when
      // nothing matches. For these two panels null is allowed and leaves the field null.
      topPanel_ = ViewBindings.findChildViewById(rootView, id);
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

      id = R.id.general_channel;
      // The generic result is cast on assignment. A view with this id but another class throws
      // ClassCastException instead of reaching the missing-id throw.
      AppCompatImageView sourceImage = ViewBindings.findChildViewById(rootView, id);
      if (sourceImage == null) {
        break missingId;
      }

      id = R.id.bottom_bar;
      BottomBar bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.tools_layout;
      ConstraintLayout toolsLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolsLayout == null) {
        break missingId;
      }

      id = R.id.content_layout;
      ConstraintLayout optionsLayout = ViewBindings.findChildViewById(rootView, id);
      if (optionsLayout == null) {
        break missingId;
      }

      id = R.id.curves_view;
      CurvesComponent curvesView = ViewBindings.findChildViewById(rootView, id);
      if (curvesView == null) {
        break missingId;
      }

      id = R.id.blue_channel;
      AppCompatImageView zoomImage = ViewBindings.findChildViewById(rootView, id);
      if (zoomImage == null) {
        break missingId;
      }

      id = R.id.histogram_view;
      HistogramView histogramView = ViewBindings.findChildViewById(rootView, id);
      if (histogramView == null) {
        break missingId;
      }

      id = R.id.operations_component;
      EditorBasePhotoView photoView = ViewBindings.findChildViewById(rootView, id);
      if (photoView == null) {
        break missingId;
      }

      id = R.id.frame_container;
      FrameLayout frameContainer = ViewBindings.findChildViewById(rootView, id);
      if (frameContainer == null) {
        break missingId;
      }

      id = R.id.viewrecycler_panel;
      View recyclerPanel_ = ViewBindings.findChildViewById(rootView, id);
      if (recyclerPanel_ == null) {
        break missingId;
      }
      // Binding the included panel may itself throw if one of its own required children is absent.
      RecyclerPanelBinding recyclerPanel = RecyclerPanelBinding.bind(recyclerPanel_);

      id = R.id.green_channel;
      AppCompatImageView undoImage = ViewBindings.findChildViewById(rootView, id);
      if (undoImage == null) {
        break missingId;
      }

      id = R.id.red_channel;
      AppCompatImageView redoImage = ViewBindings.findChildViewById(rootView, id);
      if (redoImage == null) {
        break missingId;
      }

      // The root cast runs only after every child was found, and it throws ClassCastException if
      // the root is not a ConstraintLayout.
      return new CurvesEditorBinding((ConstraintLayout) rootView, topPanel, bottomPanel,
          sourceImage, bottomBar, toolsLayout, optionsLayout, curvesView, zoomImage, histogramView,
          photoView, frameContainer, recyclerPanel, undoImage, redoImage);
    }
    // getResourceName turns the numeric id into its full resource name for the message. It throws
    // Resources.NotFoundException for an id these resources do not know.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Holds typed references to the views of the filter_editor layout; inflate creates the tree and
 * bind resolves each id under its root. The top and bottom panels and both guidelines are optional
 * and stay null when absent. The frames, the filter component and the recycler panel are required,
 * and the first missing one is named in the thrown exception. The recycler panel is wrapped by
 * RecyclerPanelBinding.bind, so its children come through contentPanel.
 */
package app.binding;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.visual.components.EditorFilterComponent;

import app.ui.binding.ContainerBinding;
import app.ui.binding.TwoPanelBinding;

public final class FilterEditorBinding implements androidx.viewbinding.ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @Nullable
  public final ContainerBinding panelTop;

  @Nullable
  public final TwoPanelBinding panelBottom;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final FrameLayout frameLeft;

  /**
   * Filled from the fragment_container_2 id and cast to FrameLayout.
   */
  @NonNull
  public final FrameLayout frameRight;

  /**
   * Null when no start_guideline view exists; bind never fails because of it.
   */
  @Nullable
  public final Guideline guidelineStart;

  @Nullable
  public final Guideline guidelineEnd;

  @NonNull
  public final EditorFilterComponent filterComponent;

  @NonNull
  public final RecyclerPanelBinding contentPanel;

  @NonNull
  public final ConstraintLayout rootLayout;

  private FilterEditorBinding(@NonNull ConstraintLayout root, @Nullable ContainerBinding panelTop,
      @Nullable TwoPanelBinding panelBottom, @NonNull ConstraintLayout container,
      @NonNull FrameLayout frameLeft, @NonNull FrameLayout frameRight,
      @Nullable Guideline guidelineStart, @Nullable Guideline guidelineEnd,
      @NonNull EditorFilterComponent filterComponent, @NonNull RecyclerPanelBinding contentPanel,
      @NonNull ConstraintLayout rootLayout) {
    this.root = root;
    this.panelTop = panelTop;
    this.panelBottom = panelBottom;
    this.container = container;
    this.frameLeft = frameLeft;
    this.frameRight = frameRight;
    this.guidelineStart = guidelineStart;
    this.guidelineEnd = guidelineEnd;
    this.filterComponent = filterComponent;
    this.contentPanel = contentPanel;
    this.rootLayout = rootLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static FilterEditorBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so nothing is attached and no parent layout params are applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FilterEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view the layout's own root, which is what bind expects;
    // parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.filter_editor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FilterEditorBinding bind(@NonNull View rootView) {
    // A missing required view breaks out of the block with its id.
    int id;
    missingId: {
      // Panel lookups do not set id, so a missing panel cannot be reported as the failure.
      View panelTop = ViewBindings.findChildViewById(rootView, R.id.top_panel1);
      ContainerBinding binding_panelTop = panelTop == null ? null : ContainerBinding.bind(panelTop);
      View panelBottom = ViewBindings.findChildViewById(rootView, R.id.bottom_panel1);
      TwoPanelBinding binding_panelBottom = panelBottom == null ? null : TwoPanelBinding.bind(panelBottom);
      id = R.id.content_layout;
      ConstraintLayout container = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.frame_left;
      FrameLayout frameLeft = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameLeft == null) {
        break missingId;
      }

      id = R.id.fragment_container_2;
      // A view with this id that is not a FrameLayout throws ClassCastException here instead of
      // the missing-view exception.
      FrameLayout frameRight = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameRight == null) {
        break missingId;
      }

      // Both guidelines are optional lookups with no id assignment, so the next required lookup
      // still decides what a failure reports.
      Guideline guidelineStart = (Guideline) ViewBindings.findChildViewById(rootView, R.id.start_guideline);
      Guideline guidelineEnd = (Guideline) ViewBindings.findChildViewById(rootView, R.id.end_guideline);

      id = R.id.operations_component;
      EditorFilterComponent filterComponent = (EditorFilterComponent) ViewBindings.findChildViewById(rootView, id);
      if (filterComponent == null) {
        break missingId;
      }

      id = R.id.viewrecycler_panel;
      View panelContent = ViewBindings.findChildViewById(rootView, id);
      RecyclerPanelBinding binding_panelContent;
      // Required: if viewrecycler_panel is absent, binding stops and its name goes into the
      // message.
      if (panelContent != null) {
        binding_panelContent = RecyclerPanelBinding.bind(panelContent);
      } else {
        break missingId;
      }

      // Cast twice from rootView, for root and rootLayout, so both fields refer to one
      // ConstraintLayout.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      return new FilterEditorBinding((ConstraintLayout) rootView, binding_panelTop,
          binding_panelBottom, container, frameLeft, frameRight, guidelineStart, guidelineEnd,
          filterComponent, binding_panelContent, rootLayout);
    }
    // Reached only by break; when container is found but frame_left is absent, id is
    // R.id.frame_left and that name is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Inflates and binds the vignette editing screen: a vignette view, a color picker, a bottom bar, a
 * recycler view, and frame and content layouts, plus three optional included panels. bind first
 * resolves the color panel, top panel and header. Each is wrapped in its own binding when present
 * and left null otherwise. bind then requires the remaining six children in order and throws on
 * the first one absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.ui.binding.ContainerBinding;
import app.ui.binding.PanelBinding;
import app.ui.binding.TwoPanelBinding;
import com.ironsource.sdk.mediation.R;
import com.ixlevia.telmelix.visual.components.BottomBar;
import com.ixlevia.telmelix.visual.components.ColorPickerLayout;
import com.ixlevia.telmelix.visual.components.VignetteView;

public final class VignetteBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final BottomBar bottomBar;

  public final ColorPickerLayout colorPicker;

  /**
   * Null when no viewcolor_panel child exists; otherwise a PanelBinding over that subtree.
   */
  public final PanelBinding colorPanel;

  public final ConstraintLayout contentLayout;

  public final FrameLayout frameLayout;

  public final TwoPanelBinding header;

  public final RecyclerView recyclerView;

  public final ContainerBinding topPanel;

  /**
   * Found under the operations_component id, so the layout must use that id for the vignette view.
   */
  public final VignetteView vignetteView;

  private VignetteBinding(ConstraintLayout rootView, PanelBinding colorPanel,
      ContainerBinding topPanel, TwoPanelBinding header,
      BottomBar bottomBar, ColorPickerLayout colorPicker,
      FrameLayout frameLayout, VignetteView vignetteView,
      ConstraintLayout contentLayout, RecyclerView recyclerView) {
    this.rootView = rootView;
    this.colorPanel = colorPanel;
    this.topPanel = topPanel;
    this.header = header;
    this.bottomBar = bottomBar;
    this.colorPicker = colorPicker;
    this.frameLayout = frameLayout;
    this.vignetteView = vignetteView;
    this.contentLayout = contentLayout;
    this.recyclerView = recyclerView;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static VignetteBinding inflate(LayoutInflater inflater) {
    // Passes a null parent and false, so the root is inflated without parent layout params and
    // never attached.
    return inflate(inflater, null, false);
  }

  public static VignetteBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so parent only supplies layout params. It is added afterwards only when
    // attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.vignette, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static VignetteBinding bind(View rootView) {
    int id;
    missingId: {
      // The three optional lookups come first. Each overwrites id but never breaks, so their ids
      // cannot appear in the error message.
      id = R.id.viewcolor_panel;
      View viewcolorPanel = ViewBindings.findChildViewById(rootView, id);
      PanelBinding colorPanel;
      if (viewcolorPanel != null) {
        colorPanel = PanelBinding.bind(viewcolorPanel);
      } else {
        colorPanel = null;
      }

      id = R.id.top_panel1;
      View viewtopPanel = ViewBindings.findChildViewById(rootView, id);
      ContainerBinding topPanel;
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

      // From here every lookup is required; a null result breaks straight to the throw.
      id = R.id.bottom_bar;
      BottomBar bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.color_picker;
      ColorPickerLayout colorPicker = ViewBindings.findChildViewById(rootView, id);
      if (colorPicker == null) {
        break missingId;
      }

      id = R.id.fragment_container_2;
      // The fragment_container_2 id is bound as a FrameLayout. The cast implied by the generic
      // assignment throws ClassCastException if the layout puts another view type under this id.
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = R.id.operations_component;
      VignetteView vignetteView = ViewBindings.findChildViewById(rootView, id);
      if (vignetteView == null) {
        break missingId;
      }

      id = R.id.content_layout_4;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order, which differs from field declaration
      // order. Keep both in step when adding a view.
      return new VignetteBinding((ConstraintLayout) rootView, colorPanel, topPanel, header,
          bottomBar, colorPicker, frameLayout, vignetteView, contentLayout, recyclerView);
    }
    // Example: with the bottom bar present but color_picker missing, id equals R.id.color_picker
    // here and the message names it. The optional panels never lead to this path.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

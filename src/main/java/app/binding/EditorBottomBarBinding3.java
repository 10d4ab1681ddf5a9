/*
 * Gives typed references to the views of the editor_bottom_bar3 layout, which inflate creates and
 * passes to bind. bind treats the top and bottom panels as optional nested bindings and the rest
 * as required, including a recycler panel wrapped by RecyclerPanelBinding.bind. It throws on the
 * first required id it cannot find. The view under operations_component is held only as an
 * ImageView, so any ImageView subclass there binds.
 */
package app.binding;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.ironsource.sdk.mediation.R;
import com.ixlevia.telmelix.visual.components.BottomBar;

import app.ui.binding.ContainerBinding;
import app.ui.binding.TwoPanelBinding;

public final class EditorBottomBarBinding3 implements androidx.viewbinding.ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @Nullable
  public final ContainerBinding panelTop;

  @Nullable
  public final TwoPanelBinding panelBottom;

  @NonNull
  public final BottomBar bottomBar;

  @NonNull
  public final ConstraintLayout container;

  /**
   * Untyped View taken from the fragment_container_2 id, so no cast can fail for it.
   */
  @NonNull
  public final View divider;

  /**
   * Read through the operations_component id and cast to ImageView.
   */
  @NonNull
  public final ImageView previewImage;

  @NonNull
  public final RecyclerPanelBinding contentPanel;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final RelativeLayout overlayPanel;

  /**
   * Same object as root, cast from rootView separately in bind.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  private EditorBottomBarBinding3(@NonNull ConstraintLayout root,
      @Nullable ContainerBinding panelTop, @Nullable TwoPanelBinding panelBottom,
      @NonNull BottomBar bottomBar, @NonNull ConstraintLayout container, @NonNull View divider,
      @NonNull ImageView previewImage, @NonNull RecyclerPanelBinding contentPanel,
      @NonNull RecyclerView recyclerView, @NonNull RelativeLayout overlayPanel,
      @NonNull ConstraintLayout rootLayout) {
    this.root = root;
    this.panelTop = panelTop;
    this.panelBottom = panelBottom;
    this.bottomBar = bottomBar;
    this.container = container;
    this.divider = divider;
    this.previewImage = previewImage;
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
  public static EditorBottomBarBinding3 inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no parent-derived layout params and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditorBottomBarBinding3 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so it returns the layout root that bind needs; adding the root
    // afterwards requires a non-null parent.
    View root = inflater.inflate(R.layout.editor_bottom_bar3, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditorBottomBarBinding3 bind(@NonNull View rootView) {
    // A missing required view breaks out of the block with its id.
    int id;
    missingId: {
      // Optional panel lookups leave id unchanged, so neither can produce the exception.
      View panelTop = ViewBindings.findChildViewById(rootView, R.id.top_panel1);
      ContainerBinding binding_panelTop = panelTop == null ? null : ContainerBinding.bind(panelTop);
      View panelBottom = ViewBindings.findChildViewById(rootView, R.id.bottom_panel1);
      TwoPanelBinding binding_panelBottom = panelBottom == null ? null : TwoPanelBinding.bind(panelBottom);
      // Required views are checked in the order bottom_bar, content_layout, fragment_container_2,
      // operations_component, viewrecycler_panel, recycler_view, content_frame; only the first
      // missing one is reported.
      id = R.id.bottom_bar;
      BottomBar bottomBar = (BottomBar) ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.content_layout;
      ConstraintLayout container = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.fragment_container_2;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.operations_component;
      ImageView previewImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (previewImage == null) {
        break missingId;
      }

      id = R.id.viewrecycler_panel;
      View panelContent = ViewBindings.findChildViewById(rootView, id);
      RecyclerPanelBinding binding_panelContent;
      if (panelContent != null) {
        binding_panelContent = RecyclerPanelBinding.bind(panelContent);
      } else {
        // A missing recycler panel ends binding, unlike the nullable top and bottom panels.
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

      // A root of any other type makes this cast throw ClassCastException rather than the
      // missing-view exception.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      return new EditorBottomBarBinding3((ConstraintLayout) rootView, binding_panelTop,
          binding_panelBottom, bottomBar, container, divider, previewImage, binding_panelContent,
          recyclerView, overlayPanel, rootLayout);
    }
    // id still holds the required lookup that broke out, for example R.id.recycler_view if only
    // that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

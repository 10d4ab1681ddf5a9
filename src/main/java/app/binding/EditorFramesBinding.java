/*
 * Holds typed references to the views of the editor_frames layout, so callers can reach them
 * without repeated lookups. The inflate overloads build the view tree and pass its root to bind.
 * bind looks up each view by ID and binds nested includes through their own binding classes. It
 * then either builds the immutable holder or throws, naming the first required ID it could not
 * find. Of all the views, only the header and footer includes may be absent; they are left null.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.ironsource.sdk.mediation.R;
import com.ixlevia.telmelix.visual.components.BottomBar;
import com.ixlevia.telmelix.visual.components.ColorPickerLayout;
import com.ixlevia.telmelix.visual.components.EditorFramesView;

import app.ui.binding.ContainerBinding;
import app.ui.binding.TwoPanelBinding;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class EditorFramesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Null when no view under the root has the top_panel1 ID, so callers must check before use.
   */
  @Nullable
  public final ContainerBinding headerInclude;

  @Nullable
  public final TwoPanelBinding footerInclude;

  @NonNull
  public final BottomBar bottomBar;

  @NonNull
  public final ColorPickerLayout colorPickerLayout;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final FrameLayout frameContainer;

  @NonNull
  public final EditorFramesView framesView;

  /**
   * Nested binding for the required viewrecycler_panel include, built by RecyclerPanelBinding.bind
   * on that view.
   */
  @NonNull
  public final RecyclerPanelBinding listInclude;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final RelativeLayout listLayout;

  private EditorFramesBinding(@NonNull ConstraintLayout rootView,
      @Nullable ContainerBinding headerInclude, @Nullable TwoPanelBinding footerInclude,
      @NonNull BottomBar bottomBar, @NonNull ColorPickerLayout colorPickerLayout,
      @NonNull ConstraintLayout contentLayout, @NonNull FrameLayout frameContainer,
      @NonNull EditorFramesView framesView, @NonNull RecyclerPanelBinding listInclude,
      @NonNull RecyclerView recyclerView, @NonNull RelativeLayout listLayout) {
    this.rootView = rootView;
    this.headerInclude = headerInclude;
    this.footerInclude = footerInclude;
    this.bottomBar = bottomBar;
    this.colorPickerLayout = colorPickerLayout;
    this.contentLayout = contentLayout;
    this.frameContainer = frameContainer;
    this.framesView = framesView;
    this.listInclude = listInclude;
    this.recyclerView = recyclerView;
    this.listLayout = listLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditorFramesBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root element's layout_ attributes have no container to
    // resolve against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditorFramesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the layout's own root, which bind needs,
    // while the parent still supplies layout params. When attachToParent is true, parent must be
    // non-null, or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.editor_frames, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditorFramesBinding bind(@NonNull View rootView) {
    // Each required lookup stores its ID here first, so breaking out of the labeled block leaves
    // the ID of the missing view.
    int id;
    missingId: {
      // Header and footer includes are optional
      View header_include = ViewBindings.findChildViewById(rootView, R.id.top_panel1);
      // The optional includes never set id and never break; if one is missing, its field is simply
      // null.
      ContainerBinding headerInclude = header_include != null
          ? ContainerBinding.bind(header_include)
          : null;

      View footer_include = ViewBindings.findChildViewById(rootView, R.id.bottom_panel1);
      TwoPanelBinding footerInclude = footer_include != null
          ? TwoPanelBinding.bind(footer_include)
          : null;

      id = R.id.bottom_bar;
      BottomBar bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.color_picker;
      ColorPickerLayout colorPickerLayout = ViewBindings.findChildViewById(rootView, id);
      if (colorPickerLayout == null) {
        break missingId;
      }

      id = R.id.content_layout;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.fragment_container_2;
      FrameLayout frameContainer = ViewBindings.findChildViewById(rootView, id);
      if (frameContainer == null) {
        break missingId;
      }

      id = R.id.operations_component;
      EditorFramesView framesView = ViewBindings.findChildViewById(rootView, id);
      if (framesView == null) {
        break missingId;
      }

      id = R.id.viewrecycler_panel;
      View list_include = ViewBindings.findChildViewById(rootView, id);
      if (list_include == null) {
        break missingId;
      }
      // Any view that RecyclerPanelBinding.bind requires and cannot find makes this call throw,
      // before the lookups below run.
      RecyclerPanelBinding listInclude = RecyclerPanelBinding.bind(list_include);

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.content_frame;
      RelativeLayout listLayout = ViewBindings.findChildViewById(rootView, id);
      if (listLayout == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so a tree with another root type throws
      // ClassCastException even when every ID is found.
      return new EditorFramesBinding((ConstraintLayout) rootView, headerInclude, footerInclude,
          bottomBar, colorPickerLayout, contentLayout, frameContainer, framesView, listInclude,
          recyclerView, listLayout);
    }
    // getResourceName turns the numeric ID into its full resource name, for example one ending in
    // id/bottom_bar, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

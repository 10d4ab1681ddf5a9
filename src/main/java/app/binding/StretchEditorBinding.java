/*
 * Binds the stretch_editor layout: a bottom bar, a content layout, a stretch view, a recycler
 * view, a relative container, a separator view, a required nested panel binding and two optional
 * included panels. inflate creates the layout and passes it to bind. bind first resolves the
 * optional header and footer, which stay null when absent, then the required views, throwing on
 * the first missing id. Nested panels are bound through their own bind methods, which can fail for
 * their inner views. toolsLayout is not looked up but is the root itself.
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

import app.ui.binding.ContainerBinding;
import app.ui.binding.TwoPanelBinding;
import com.ironsource.sdk.mediation.R;
import com.ixlevia.telmelix.visual.components.BottomBar;
import com.ixlevia.telmelix.visual.components.StretchView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class StretchEditorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @Nullable
  public final ContainerBinding header;

  @Nullable
  public final TwoPanelBinding footer;

  @NonNull
  public final BottomBar bottomBar;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final View divider;

  @NonNull
  public final StretchView stretchView;

  /**
   * Required nested binding: unlike header and footer, a missing viewrecycler_panel view aborts
   * bind.
   */
  @NonNull
  public final RecyclerPanelBinding listHeader;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final RelativeLayout container;

  /**
   * The same object as the root returned by getRoot, stored a second time under this name.
   */
  @NonNull
  public final ConstraintLayout toolsLayout;

  private StretchEditorBinding(@NonNull ConstraintLayout rootView, @Nullable ContainerBinding header,
      @Nullable TwoPanelBinding footer, @NonNull BottomBar bottomBar,
      @NonNull ConstraintLayout contentLayout, @NonNull View divider,
      @NonNull StretchView stretchView, @NonNull RecyclerPanelBinding listHeader,
      @NonNull RecyclerView recyclerView, @NonNull RelativeLayout container,
      @NonNull ConstraintLayout toolsLayout) {
    this.rootView = rootView;
    this.header = header;
    this.footer = footer;
    this.bottomBar = bottomBar;
    this.contentLayout = contentLayout;
    this.divider = divider;
    this.stretchView = stretchView;
    this.listHeader = listHeader;
    this.recyclerView = recyclerView;
    this.container = container;
    this.toolsLayout = toolsLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StretchEditorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StretchEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is done by hand after inflation; passing true with a null parent fails at
    // addView.
    View root = inflater.inflate(R.layout.stretch_editor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StretchEditorBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // Header and footer come first and never break out, so a layout lacking both still binds as
      // long as the required views exist.
      View header;
      id = R.id.top_panel1;
      header = ViewBindings.findChildViewById(rootView, id);
      ContainerBinding header_;
      if (header == null) {
        header_ = null;
      }
      else {
        header_ = ContainerBinding.bind(header);
      }
      View footer;
      id = R.id.bottom_panel1;
      footer = ViewBindings.findChildViewById(rootView, id);
      TwoPanelBinding footer_;
      if (footer == null) {
        footer_ = null;
      }
      else {
        footer_ = TwoPanelBinding.bind(footer);
      }
      BottomBar bottomBar;
      id = R.id.bottom_bar;
      bottomBar = (BottomBar) ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      ConstraintLayout contentLayout;
      id = R.id.content_layout;
      contentLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      View divider;
      // divider is bound from id fragment_container_2 as a plain View, so any view class with that
      // id is accepted.
      id = R.id.fragment_container_2;
      divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      StretchView stretchView;
      id = R.id.operations_component;
      stretchView = (StretchView) ViewBindings.findChildViewById(rootView, id);
      if (stretchView == null) {
        break missingId;
      }

      View listHeader;
      id = R.id.viewrecycler_panel;
      listHeader = ViewBindings.findChildViewById(rootView, id);
      if (listHeader == null) {
        break missingId;
      }
      // Called only after the null check, so RecyclerPanelBinding.bind always receives a real
      // view. A view missing inside that panel is reported by that method's own exception, not
      // with this method's id.
      RecyclerPanelBinding listHeader_ = RecyclerPanelBinding.bind(listHeader);

      RecyclerView recyclerView;
      id = R.id.recycler_view;
      recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      RelativeLayout container;
      id = R.id.content_frame;
      container = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      // No lookup: the root is reused, so this cast and the one in the constructor call succeed or
      // fail together.
      ConstraintLayout toolsLayout = (ConstraintLayout) rootView;

      return new StretchEditorBinding((ConstraintLayout) rootView, header_, footer_, bottomBar,
          contentLayout, divider, stretchView, listHeader_, recyclerView, container, toolsLayout);
    }
    // id holds the required id that failed. The optional top_panel1 and bottom_panel1 lookups
    // overwrite it only before the first required lookup resets it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Holds typed references to the views of the before_after layout, so callers reach them without
 * repeated lookups. An instance comes only from bind, called either directly on an inflated tree
 * or through inflate, which inflates the layout first. bind looks each child up by id under the
 * root. The header and footer are optional and become null when absent. The before_after,
 * bottom_bar and panel views are required, and the first one missing aborts with a
 * NullPointerException naming its id.
 */
package app.binding;

import com.ixlevia.telmelix.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.ui.binding.ContainerBinding;
import app.ui.binding.TwoPanelBinding;

import com.ixlevia.telmelix.visual.components.BeforeAfterLayout;
import com.ixlevia.telmelix.visual.components.BottomBar;

public final class BeforeAfterBinding2 implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Null when the layout has no header view; otherwise the found child is wrapped through
   * ContainerBinding.bind.
   */
  @Nullable
  public final ContainerBinding header;

  @Nullable
  public final TwoPanelBinding footer;

  @NonNull
  public final BeforeAfterLayout beforeAfter;

  @NonNull
  public final BottomBar bottomBar;

  @NonNull
  public final RecyclerPanelBinding panel;

  /**
   * Same object as rootView: bind casts the root itself rather than searching for a child.
   */
  @NonNull
  public final ConstraintLayout content;

  private BeforeAfterBinding2(@NonNull ConstraintLayout rootView,
      @Nullable ContainerBinding header, @Nullable TwoPanelBinding footer,
      @NonNull BeforeAfterLayout beforeAfter, @NonNull BottomBar bottomBar,
      @NonNull RecyclerPanelBinding panel, @NonNull ConstraintLayout content) {
    this.rootView = rootView;
    this.header = header;
    this.footer = footer;
    this.beforeAfter = beforeAfter;
    this.bottomBar = bottomBar;
    this.panel = panel;
    this.content = content;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BeforeAfterBinding2 inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the new tree is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BeforeAfterBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, and attaching is done by addView below. A non-null
    // parent still supplies the root's layout parameters, but attachToParent true with a null
    // parent makes addView throw a NullPointerException.
    View root = inflater.inflate(R.layout.before_after, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BeforeAfterBinding2 bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.header;
      ContainerBinding header;
      // The optional lookups also write id, but a later assignment always overwrites it before any
      // break, so the header and footer ids never reach the error message.
      View header_ = ViewBindings.findChildViewById(rootView, id);
      if (header_ != null) {
        header = ContainerBinding.bind(header_);
      } else {
        header = null;
      }

      id = R.id.footer;
      View footer_ = ViewBindings.findChildViewById(rootView, id);
      TwoPanelBinding footer;
      if (footer_ != null) {
        footer = TwoPanelBinding.bind(footer_);
      } else {
        footer = null;
      }

      id = R.id.before_after;
      BeforeAfterLayout beforeAfter = ViewBindings.findChildViewById(rootView, id);
      if (beforeAfter == null) {
        break missingId;
      }

      // Example: if before_after exists but bottom_bar does not, the break leaves id at
      // R.id.bottom_bar and the panel is never looked up.
      id = R.id.bottom_bar;
      BottomBar bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.panel;
      View panel_ = ViewBindings.findChildViewById(rootView, id);
      if (panel_ == null) {
        break missingId;
      }
      RecyclerPanelBinding panel = RecyclerPanelBinding.bind(panel_);

      ConstraintLayout content = (ConstraintLayout) rootView;

      return new BeforeAfterBinding2((ConstraintLayout) rootView, header, footer, beforeAfter,
          bottomBar, panel, content);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

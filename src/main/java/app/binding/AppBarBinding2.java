/*
 * Wraps an inflated app bar layout whose root is a ConstraintLayout, keeping direct references to
 * its app bar, toolbar and fragment container, plus nested bindings for two optional panels.
 * inflate and inflateAttached both inflate the layout and pass the root to bind. bind looks each
 * view up once and either builds the binding or throws, naming the first required view it could
 * not find. Callers then read the public fields instead of searching the view tree again.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.ironsource.sdk.mediation.R;

import app.ui.binding.ContainerBinding;
import app.ui.binding.TwoPanelBinding;

public final class AppBarBinding2 implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  /**
   * Null when the layout has no view with the top_panel1 id; otherwise a binding over that
   * subtree.
   */
  @Nullable
  public final ContainerBinding topPanel;

  @Nullable
  public final TwoPanelBinding bottomPanel;

  @NonNull
  public final FragmentContainerView fragmentContainer;

  /**
   * Holds the same object as the root view, because bind assigns the cast root here.
   */
  @NonNull
  public final ConstraintLayout content;

  @NonNull
  public final Toolbar toolbar;

  private AppBarBinding2(@NonNull ConstraintLayout rootView, @NonNull AppBarLayout appBar,
      @Nullable ContainerBinding topPanel, @Nullable TwoPanelBinding bottomPanel,
      @NonNull FragmentContainerView fragmentContainer, @NonNull ConstraintLayout content,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.topPanel = topPanel;
    this.bottomPanel = bottomPanel;
    this.fragmentContainer = fragmentContainer;
    this.content = content;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppBarBinding2 inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root is inflated without layout params from a parent and is not
    // attached.
    return inflateAttached(inflater, null, false);
  }

  @NonNull
  public static AppBarBinding2 inflateAttached(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent with false lets the parent generate layout params for the root,
    // and it makes inflate return the root itself rather than the parent. Attaching is done
    // separately, so bind always gets the inflated root. When attachToParent is true, parent must
    // be non-null or addView throws.
    View root = inflater.inflate(R.layout.app_bar2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppBarBinding2 bind(@NonNull View rootView) {
    // A missing required view breaks out with its id for the error below;
    // the top and bottom panels are optional.
    int id;
    missingId: {
      // id is reassigned before every lookup, so at a break it still holds the id of the missing
      // view. For example, a missing toolbar leaves id at R.id.toolbar, and the message names it.
      id = R.id.app_bar_2;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      ContainerBinding topPanel;
      id = R.id.top_panel1;
      View topPanel1 = ViewBindings.findChildViewById(rootView, id);
      // A missing top panel is not an error: the field stays null and the lookups go on.
      if (topPanel1 == null) {
        topPanel = null;
      } else {
        topPanel = ContainerBinding.bind(topPanel1);
      }

      TwoPanelBinding bottomPanel;
      id = R.id.bottom_panel1;
      View bottomPanel1 = ViewBindings.findChildViewById(rootView, id);
      if (bottomPanel1 == null) {
        bottomPanel = null;
      } else {
        bottomPanel = TwoPanelBinding.bind(bottomPanel1);
      }

      id = R.id.fragment_container;
      FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      // The root itself is exposed as content, so it must be a ConstraintLayout or the cast throws
      // ClassCastException.
      ConstraintLayout content = (ConstraintLayout) rootView;

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new AppBarBinding2((ConstraintLayout) rootView, appBar, topPanel, bottomPanel,
          fragmentContainer, content, toolbar);
    }
    // Reached only through a break; getResourceName turns the numeric id into its resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

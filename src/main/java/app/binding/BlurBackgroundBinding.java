/*
 * Holds typed references to the views of one inflated layout whose root is a ConstraintLayout. The
 * static bind method looks up five required children by id in a set order. At the first miss it
 * stops and throws a NullPointerException naming that id. Only when all five are found does it
 * build the binding through the private constructor. getRoot returns the same root that was passed
 * to bind, so callers attach it or set it as content themselves.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ironsource.sdk.mediation.R;
import com.ixlevia.telmelix.visual.components.BlurBackgroundMainView;
import com.ixlevia.telmelix.visual.components.BottomBar;

public final class BlurBackgroundBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BlurBackgroundMainView blurBackground;

  @NonNull
  public final BottomBar bottomBar;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final FrameLayout frameContainer;

  private BlurBackgroundBinding(@NonNull ConstraintLayout rootView,
      @NonNull BlurBackgroundMainView blurBackground, @NonNull BottomBar bottomBar,
      @NonNull ConstraintLayout container, @NonNull RecyclerView recyclerView,
      @NonNull FrameLayout frameContainer) {
    this.rootView = rootView;
    this.blurBackground = blurBackground;
    this.bottomBar = bottomBar;
    this.container = container;
    this.recyclerView = recyclerView;
    this.frameContainer = frameContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BlurBackgroundBinding bind(@NonNull View rootView) {
    // On a missing required view, id holds that view's id.
    int id;
    // Each lookup assigns id before searching, so a break leaves the failing view's id in place.
    // With blur_background and bottom_bar found but container_2 missing, the exception names
    // container_2 and the later lookups never run.
    missingId: {
      id = R.id.blur_background;
      BlurBackgroundMainView blurBackground = ViewBindings.findChildViewById(rootView, id);
      if (blurBackground == null) {
        break missingId;
      }

      id = R.id.bottom_bar;
      BottomBar bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.container_2;
      ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.content_frame;
      FrameLayout frameContainer = ViewBindings.findChildViewById(rootView, id);
      if (frameContainer == null) {
        break missingId;
      }

      // The cast is reached only after every lookup succeeds, so a root that is not a
      // ConstraintLayout surfaces as ClassCastException rather than as the missing-view exception.
      return new BlurBackgroundBinding((ConstraintLayout) rootView, blurBackground, bottomBar,
          container, recyclerView, frameContainer);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

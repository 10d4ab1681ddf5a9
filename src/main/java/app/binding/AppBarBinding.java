/*
 * Gives typed access to the app bar, bottom bar, frame layout and toolbar of one inflated layout,
 * so callers don't repeat view lookups. Callers either use inflate, which builds the layout and
 * passes its root to bind, or call bind on a root they already hold. bind finds each required
 * child in a fixed order and throws at the first one it cannot find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.ironsource.sdk.mediation.R;
import com.ixlevia.telmelix.visual.components.BottomBar;

public final class AppBarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final BottomBar bottomBar;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final Toolbar toolbar;

  private AppBarBinding(@NonNull ConstraintLayout root, @NonNull AppBarLayout appBar,
      @NonNull BottomBar bottomBar, @NonNull FrameLayout frameLayout, @NonNull Toolbar toolbar) {
    this.root = root;
    this.appBar = appBar;
    this.bottomBar = bottomBar;
    this.frameLayout = frameLayout;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static AppBarBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the new root gets no layout params from a container and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppBarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params, and the view is added by
    // hand just below. A true attachToParent with a null parent therefore fails at addView.
    View root = inflater.inflate(R.layout.app_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppBarBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the last id looked up. When a lookup breaks out of this block, the exception
    // below names the first missing view in lookup order.
    missingId: {
      id = R.id.app_bar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.bottom_bar;
      BottomBar bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.frame_layout;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Each lookup result is assigned to a concrete type, and the root is cast to
      // ConstraintLayout. A view of another type under that id, or a root of another type, throws
      // ClassCastException instead of the missing-view exception.
      return new AppBarBinding((ConstraintLayout) rootView, appBar, bottomBar, frameLayout,
          toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

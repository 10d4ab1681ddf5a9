/*
 * Binds an already inflated ConstraintLayout with six required children: a bottom bar, an inner
 * ConstraintLayout, a RecyclerView, a FrameLayout, a SolteRiaMainView and a
 * TransparentBackgroundView. bind looks them up in that order and stops at the first absent one by
 * throwing with its resource name. Otherwise it stores all six with the root in the private
 * constructor. There is no inflate method, so the root must come from elsewhere.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ironsource.sdk.mediation.R;
import com.ixlevia.telmelix.visual.components.BottomBar;
import com.ixlevia.telmelix.visual.components.SolteRiaMainView;
import com.ixlevia.telmelix.visual.components.TransparentBackgroundView;

public final class SolteRiaBinding2 implements ViewBinding {
  private final ConstraintLayout root;

  public final BottomBar bottomBar;

  /**
   * Found under the color_picker id.
   */
  public final ConstraintLayout container;

  public final RecyclerView recyclerView;

  public final FrameLayout frameContainer;

  public final SolteRiaMainView solteRiaView;

  public final TransparentBackgroundView transparentBackgroundView;

  private SolteRiaBinding2(ConstraintLayout root, BottomBar bottomBar,
      ConstraintLayout container, RecyclerView recyclerView, FrameLayout frameContainer,
      SolteRiaMainView solteRiaView,
      TransparentBackgroundView transparentBackgroundView) {
    this.root = root;
    this.bottomBar = bottomBar;
    this.container = container;
    this.recyclerView = recyclerView;
    this.frameContainer = frameContainer;
    this.solteRiaView = solteRiaView;
    this.transparentBackgroundView = transparentBackgroundView;
  }

  @Override
  public ConstraintLayout getRoot() {
    return root;
  }

  /**
   * Requires a ViewGroup root. For any other view no child can be found, and the first lookup
   * reports bottom_bar as missing.
   */
  public static SolteRiaBinding2 bind(View rootView) {
    int id;
    missingId: {
      id = R.id.bottom_bar;
      // Each lookup is cast to the declared type on assignment, so a wrong view class throws
      // ClassCastException rather than the missing-id exception.
      BottomBar bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.color_picker;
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

      id = R.id.solte_ria;
      SolteRiaMainView solteRiaView = ViewBindings.findChildViewById(rootView, id);
      if (solteRiaView == null) {
        break missingId;
      }

      id = R.id.transparent_background;
      TransparentBackgroundView transparentBackgroundView =
          ViewBindings.findChildViewById(rootView, id);
      if (transparentBackgroundView == null) {
        break missingId;
      }

      return new SolteRiaBinding2((ConstraintLayout) rootView, bottomBar, container,
          recyclerView, frameContainer, solteRiaView, transparentBackgroundView);
    }
    // id is left at the lookup that failed, so the message names the first absent view in the
    // order above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

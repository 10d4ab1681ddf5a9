/*
 * Holds typed references to the views of the levels tool layout, so callers reach them without
 * calling findViewById themselves. Both inflate methods go through bind, which looks up every
 * child by id. The action and adjust panels are optional and wrapped in their own bindings when
 * present. Every other view is required, and a missing one makes bind throw with the resource name
 * of the absent id. Instances exist only through bind, after all required lookups have succeeded.
 */
package app.binding;

import com.ixlevia.telmelix.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.ui.binding.ContainerBinding;
import app.ui.binding.TwoPanelBinding;

import com.ixlevia.telmelix.visual.components.BottomBar;
import com.ixlevia.telmelix.visual.components.EditorBasePhotoView;
import com.ixlevia.telmelix.visual.components.HistogramView;
import com.ixlevia.telmelix.visual.components.LevelsToolInputView;
import com.ixlevia.telmelix.visual.components.LevelsToolOutputView;

public final class LevelsToolLayoutBinding implements ViewBinding {
  /**
   * This is the view given to bind, cast to ConstraintLayout; getRoot returns it.
   */
  private final ConstraintLayout rootView;

  /**
   * This is null when the inflated layout has no child with the actionPanel id.
   */
  public final ContainerBinding actionPanel;

  /**
   * This is null when no child with the adjustPanel id exists.
   */
  public final TwoPanelBinding adjustPanel;

  public final BottomBar bottomBar;

  public final ConstraintLayout container;

  /**
   * This wraps the included child found under the effectPanel id, bound through
   * RecyclerPanelBinding.
   */
  public final RecyclerPanelBinding effectPanel;

  public final FrameLayout frameLayout;

  public final HistogramView histogramView;

  public final LevelsToolInputView levelsInputView;

  public final LinearLayout levelsLayout;

  public final LevelsToolOutputView levelsOutputView;

  public final EditorBasePhotoView photoView;

  /**
   * The constructor is private, so callers can only get an instance from bind, after its
   * required-view checks.
   */
  private LevelsToolLayoutBinding(@NonNull ConstraintLayout rootView,
      @Nullable ContainerBinding actionPanel, @Nullable TwoPanelBinding adjustPanel,
      @NonNull BottomBar bottomBar, @NonNull ConstraintLayout container,
      @NonNull RecyclerPanelBinding effectPanel, @NonNull FrameLayout frameLayout,
      @NonNull HistogramView histogramView, @NonNull LevelsToolInputView levelsInputView,
      @NonNull LinearLayout levelsLayout, @NonNull LevelsToolOutputView levelsOutputView,
      @NonNull EditorBasePhotoView photoView) {
    this.rootView = rootView;
    this.actionPanel = actionPanel;
    this.adjustPanel = adjustPanel;
    this.bottomBar = bottomBar;
    this.container = container;
    this.effectPanel = effectPanel;
    this.frameLayout = frameLayout;
    this.histogramView = histogramView;
    this.levelsInputView = levelsInputView;
    this.levelsLayout = levelsLayout;
    this.levelsOutputView = levelsOutputView;
    this.photoView = photoView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LevelsToolLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the layout's root layout_* attributes are not turned into layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LevelsToolLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is always inflated without attaching, so the returned view is the inflated root
    // itself rather than the parent. It is then added by hand when asked.
    View root = inflater.inflate(R.layout.levels_tool_layout, parent, false);
    if (attachToParent) {
      // Callers must pass a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LevelsToolLayoutBinding bind(@NonNull View rootView) {
    // This always holds the id being looked up, so after a break it names the view that was
    // missing.
    int id;
    // Any required view that is not found breaks out of this labeled block to the throw below.
    // Reaching the return means all were found.
    missingId: {
      id = R.id.actionPanel;
      @Nullable
      ContainerBinding actionPanel;
      // A missing optional panel gives a null field instead of an error.
      View actionPanel1 = ViewBindings.findChildViewById(rootView, id);
      if (actionPanel1 != null) {
        actionPanel = ContainerBinding.bind(actionPanel1);
      } else {
        actionPanel = null;
      }
      id = R.id.adjustPanel;
      @Nullable
      TwoPanelBinding adjustPanel;
      View adjustPanel1 = ViewBindings.findChildViewById(rootView, id);
      if (adjustPanel1 != null) {
        adjustPanel = TwoPanelBinding.bind(adjustPanel1);
      } else {
        adjustPanel = null;
      }
      id = R.id.bottomBar;
      // From here on, every lookup is required.
      BottomBar bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }
      id = R.id.container;
      ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }
      id = R.id.histogram_view;
      HistogramView histogramView = ViewBindings.findChildViewById(rootView, id);
      if (histogramView == null) {
        break missingId;
      }
      id = R.id.levelsInputView;
      LevelsToolInputView levelsInputView = ViewBindings.findChildViewById(rootView, id);
      if (levelsInputView == null) {
        break missingId;
      }
      id = R.id.levelsLayout;
      LinearLayout levelsLayout = ViewBindings.findChildViewById(rootView, id);
      if (levelsLayout == null) {
        break missingId;
      }
      id = R.id.levelsOutputView;
      LevelsToolOutputView levelsOutputView = ViewBindings.findChildViewById(rootView, id);
      if (levelsOutputView == null) {
        break missingId;
      }
      id = R.id.photoView;
      EditorBasePhotoView photoView = ViewBindings.findChildViewById(rootView, id);
      if (photoView == null) {
        break missingId;
      }
      id = R.id.frame_layout;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }
      id = R.id.effectPanel;
      View effectPanel = ViewBindings.findChildViewById(rootView, id);
      if (effectPanel == null) {
        break missingId;
      }
      RecyclerPanelBinding binding_effectPanel = RecyclerPanelBinding.bind(effectPanel);

      // The root is cast to ConstraintLayout, so a root of any other type throws
      // ClassCastException.
      return new LevelsToolLayoutBinding((ConstraintLayout) rootView, actionPanel, adjustPanel,
          bottomBar, container, binding_effectPanel, frameLayout, histogramView, levelsInputView,
          levelsLayout, levelsOutputView, photoView);
    }
    // getResourceName gives the package:type/name form, for example ending in id/photoView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Looks up the child views of an inflated layout by ID and holds them as final fields, so callers
 * reach them without searching again. bind is the only way to build an instance. It finds each
 * child under the given root, requires six of them and throws if any is absent, while the app bar
 * may be missing. getRoot returns the view passed to bind, uncast.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.ixlevia.telmelix.visual.layouts.RoundedFrameLayout;

import app.resources.IdResources;

public final class AppBarContainerBinding implements ViewBinding {
  private final View root;

  /**
   * Unlike every other view here, this field can be null, so callers must check it before use.
   */
  public final AppBarLayout appBar;

  public final RoundedFrameLayout topFrame;

  public final RoundedFrameLayout middleFrame;

  public final RoundedFrameLayout bottomFrame;

  public final LinearLayout linearContainer;

  public final ConstraintLayout constraintContainer;

  public final FragmentContainerView fragmentContainer;

  private AppBarContainerBinding(View root, AppBarLayout appBar, RoundedFrameLayout topFrame,
      RoundedFrameLayout middleFrame, RoundedFrameLayout bottomFrame, LinearLayout linearContainer,
      ConstraintLayout constraintContainer, FragmentContainerView fragmentContainer) {
    this.root = root;
    this.appBar = appBar;
    this.topFrame = topFrame;
    this.middleFrame = middleFrame;
    this.bottomFrame = bottomFrame;
    this.linearContainer = linearContainer;
    this.constraintContainer = constraintContainer;
    this.fragmentContainer = fragmentContainer;
  }

  /**
   * Requires topFrame, middleFrame, bottomFrame, linearContainer, constraintContainer and
   * fragmentContainer in that order, and each lookup runs only once the previous one has
   * succeeded.
   */
  public static AppBarContainerBinding bind(View view) {
    // The app bar is optional in this layout, so it may be null
    AppBarLayout appBar = (AppBarLayout) ViewBindings.findChildViewById(view, IdResources.appBar);
    // id is reassigned before each required lookup, so on failure it holds the ID of the first
    // missing view; for example, with topFrame found and middleFrame absent, the exception names
    // IdResources.middleFrame.
    int id = IdResources.topFrame;
    RoundedFrameLayout topFrame = (RoundedFrameLayout) ViewBindings.findChildViewById(view, id);
    if (topFrame != null) {
      id = IdResources.middleFrame;
      RoundedFrameLayout middleFrame = (RoundedFrameLayout) ViewBindings.findChildViewById(view, id);
      if (middleFrame != null) {
        id = IdResources.bottomFrame;
        RoundedFrameLayout bottomFrame = (RoundedFrameLayout) ViewBindings.findChildViewById(view, id);
        if (bottomFrame != null) {
          id = IdResources.linearContainer;
          LinearLayout linearContainer = (LinearLayout) ViewBindings.findChildViewById(view, id);
          if (linearContainer != null) {
            id = IdResources.constraintContainer;
            ConstraintLayout constraintContainer = (ConstraintLayout) ViewBindings.findChildViewById(view, id);
            if (constraintContainer != null) {
              id = IdResources.fragmentContainer;
              FragmentContainerView fragmentContainer =
                  (FragmentContainerView) ViewBindings.findChildViewById(view, id);
              if (fragmentContainer != null) {
                return new AppBarContainerBinding(view, appBar, topFrame, middleFrame,
                    bottomFrame, linearContainer, constraintContainer, fragmentContainer);
              }
            }
          }
        }
      }
    }
    // getResourceName turns the numeric ID into a name of the form package:type/entry for the
    // message, and throws Resources.NotFoundException instead if the ID is not a resource.
    String resourceName = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }

  @Override
  public View getRoot() {
    return root;
  }
}

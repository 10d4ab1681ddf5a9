/*
 * Binds the editor_base_operations2 layout to typed fields. inflate builds the view tree, and bind
 * maps the root's children onto fields. Only the top bar and side bar may be absent, and they are
 * then stored as null. All other looked-up views are required, and the first one missing aborts
 * bind with a NullPointerException naming its id. The options panel is wrapped in a nested
 * RecyclerPanelBinding, and innerLayout is the root itself rather than a child.
 */
package app.binding;

import com.ixlevia.telmelix.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.ui.binding.ContainerBinding;
import app.ui.binding.TwoPanelBinding;
import com.ixlevia.telmelix.visual.components.BottomBar;
import com.ixlevia.telmelix.visual.components.EditorBaseOperationsComponent;

public final class EditorBaseOperationsBinding2 implements ViewBinding {

  @NonNull
  private final ConstraintLayout rootView;

  @Nullable
  public final ContainerBinding topBarBinding;

  @Nullable
  public final TwoPanelBinding sideBarBinding;

  @NonNull
  public final BottomBar bottomBar;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final View divider;

  @NonNull
  public final EditorBaseOperationsComponent baseOperations;

  @NonNull
  public final RecyclerPanelBinding optionsBinding;

  @NonNull
  public final FrameLayout frameContent;

  @NonNull
  public final ConstraintLayout innerLayout;

  private EditorBaseOperationsBinding2(@NonNull ConstraintLayout rootView,
      @Nullable ContainerBinding topBarBinding, @Nullable TwoPanelBinding sideBarBinding,
      @NonNull BottomBar bottomBar, @NonNull ConstraintLayout contentLayout,
      @NonNull View divider, @NonNull EditorBaseOperationsComponent baseOperations,
      @NonNull RecyclerPanelBinding optionsBinding, @NonNull FrameLayout frameContent,
      @NonNull ConstraintLayout innerLayout) {
    this.rootView = rootView;
    this.topBarBinding = topBarBinding;
    this.sideBarBinding = sideBarBinding;
    this.bottomBar = bottomBar;
    this.contentLayout = contentLayout;
    this.divider = divider;
    this.baseOperations = baseOperations;
    this.optionsBinding = optionsBinding;
    this.frameContent = frameContent;
    this.innerLayout = innerLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience overload that inflates with no parent and no attach.
   */
  @NonNull
  public static EditorBaseOperationsBinding2 inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditorBaseOperationsBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only lends layout params here because the inflater never attaches. The
    // addView below attaches instead, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.editor_base_operations2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditorBaseOperationsBinding2 bind(@NonNull View rootView) {
    // Optional views may be null; a missing required view breaks out with its id.
    int id;
    missingId: {
      View topBar;
      ContainerBinding topBarBinding;
      // Each optional section gets a nested binding only when its view exists; otherwise its field
      // is null and no error is raised.
      if ((topBar = ViewBindings.findChildViewById(rootView, R.id.topBar)) != null) {
        topBarBinding = ContainerBinding.bind(topBar);
      } else {
        topBarBinding = null;
      }

      View sideBar;
      TwoPanelBinding sideBarBinding;
      if ((sideBar = ViewBindings.findChildViewById(rootView, R.id.sideBar)) != null) {
        sideBarBinding = TwoPanelBinding.bind(sideBar);
      } else {
        sideBarBinding = null;
      }

      // Required views are checked in this order. If bottomBar and divider are both missing, for
      // example, the message names bottomBar only.
      BottomBar bottomBar = ViewBindings.findChildViewById(rootView, R.id.bottomBar);
      if (bottomBar == null) {
        id = R.id.bottomBar;
        break missingId;
      }

      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, R.id.contentLayout);
      if (contentLayout == null) {
        id = R.id.contentLayout;
        break missingId;
      }

      View divider = ViewBindings.findChildViewById(rootView, R.id.divider);
      if (divider == null) {
        id = R.id.divider;
        break missingId;
      }

      // The operations component is found under the id component, which is the name reported if it
      // is missing.
      EditorBaseOperationsComponent baseOperations = ViewBindings.findChildViewById(rootView, R.id.component);
      if (baseOperations == null) {
        id = R.id.component;
        break missingId;
      }

      View optionsBindingPanelView = ViewBindings.findChildViewById(rootView, R.id.optionsBindingPanel);
      if (optionsBindingPanelView == null) {
        id = R.id.optionsBindingPanel;
        break missingId;
      }
      // The nested bind is attempted only after the panel view was found, so its input is never
      // null.
      RecyclerPanelBinding optionsBinding = RecyclerPanelBinding.bind(optionsBindingPanelView);

      FrameLayout frameContent = ViewBindings.findChildViewById(rootView, R.id.frameContent);
      if (frameContent == null) {
        id = R.id.frameContent;
        break missingId;
      }

      // No lookup happens here: innerLayout is the root cast to ConstraintLayout, the same object
      // getRoot returns.
      ConstraintLayout innerLayout = (ConstraintLayout) rootView;

      return new EditorBaseOperationsBinding2((ConstraintLayout) rootView, topBarBinding,
          sideBarBinding, bottomBar, contentLayout, divider, baseOperations, optionsBinding,
          frameContent, innerLayout);
    }
    // Only a break reaches this line. The id is resolved to its resource name so the message says
    // which view was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

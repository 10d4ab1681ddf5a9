/*
 * Binds the editor_effects layout to typed fields. inflate creates the view tree, and bind finds
 * each child by id. The top and side bars are optional and stored as null when absent. Every other
 * looked-up view must resolve, or bind throws a NullPointerException naming the first missing id
 * in lookup order. The options panel is wrapped in a nested RecyclerPanelBinding, and innerLayout
 * refers to the root itself.
 */
package app.binding;

import com.ixlevia.telmelix.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.ui.binding.ContainerBinding;
import app.ui.binding.TwoPanelBinding;
import com.ixlevia.telmelix.visual.components.BottomBar;
import com.ixlevia.telmelix.visual.components.EditorEffectsComponent;

public final class EditorEffectsBinding implements ViewBinding {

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
  public final FrameLayout frameContent;

  @NonNull
  public final EditorEffectsComponent effectsComponent;

  @NonNull
  public final RecyclerPanelBinding optionsBinding;

  @NonNull
  public final RelativeLayout relativeContent;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ConstraintLayout innerLayout;

  private EditorEffectsBinding(@NonNull ConstraintLayout rootView,
      @Nullable ContainerBinding topBarBinding, @Nullable TwoPanelBinding sideBarBinding,
      @NonNull BottomBar bottomBar, @NonNull ConstraintLayout contentLayout,
      @NonNull FrameLayout frameContent, @NonNull EditorEffectsComponent effectsComponent,
      @NonNull RecyclerPanelBinding optionsBinding, @NonNull RelativeLayout relativeContent,
      @NonNull RecyclerView recyclerView, @NonNull ConstraintLayout innerLayout) {
    // Fields are stored exactly as bind passes them. The constructor is private, so bind is the
    // only way to obtain an instance.
    this.rootView = rootView;
    this.topBarBinding = topBarBinding;
    this.sideBarBinding = sideBarBinding;
    this.bottomBar = bottomBar;
    this.contentLayout = contentLayout;
    this.frameContent = frameContent;
    this.effectsComponent = effectsComponent;
    this.optionsBinding = optionsBinding;
    this.relativeContent = relativeContent;
    this.recyclerView = recyclerView;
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
  public static EditorEffectsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditorEffectsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so a non-null parent only supplies the root's layout params. The
    // addView below performs the attach, and it throws NullPointerException if attachToParent is
    // true while parent is null.
    View root = inflater.inflate(R.layout.editor_effects, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditorEffectsBinding bind(@NonNull View rootView) {
    // Optional views may be null; a missing required view breaks out with its id.
    int id;
    missingId: {
      View topBar;
      ContainerBinding topBarBinding;
      // The nested bindings for the top and side bars are created only when their views are
      // present; a missing one just leaves the field null.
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

      // From here on, views are required and checked in order. With both bottomBar and
      // recycler_view missing, only bottomBar is named.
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

      // The FrameLayout field is looked up under R.id.divider, so divider is the id named if this
      // lookup fails.
      FrameLayout frameContent = ViewBindings.findChildViewById(rootView, R.id.divider);
      if (frameContent == null) {
        id = R.id.divider;
        break missingId;
      }

      // The effects component is found under the id component.
      EditorEffectsComponent effectsComponent = ViewBindings.findChildViewById(rootView, R.id.component);
      if (effectsComponent == null) {
        id = R.id.component;
        break missingId;
      }

      View optionsBindingPanelView = ViewBindings.findChildViewById(rootView, R.id.optionsBindingPanel);
      if (optionsBindingPanelView == null) {
        id = R.id.optionsBindingPanel;
        break missingId;
      }
      // Runs only once the options panel view exists, and any exception from the nested bind
      // propagates out of this method.
      RecyclerPanelBinding optionsBinding = RecyclerPanelBinding.bind(optionsBindingPanelView);

      RelativeLayout relativeContent = ViewBindings.findChildViewById(rootView, R.id.relativeContent);
      if (relativeContent == null) {
        id = R.id.relativeContent;
        break missingId;
      }

      // The RecyclerView is looked up last among the children, so it is reported only when every
      // earlier view was found.
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, R.id.recycler_view);
      if (recyclerView == null) {
        id = R.id.recycler_view;
        break missingId;
      }

      // innerLayout is the root itself. A root of any other class fails this cast with
      // ClassCastException.
      ConstraintLayout innerLayout = (ConstraintLayout) rootView;

      return new EditorEffectsBinding((ConstraintLayout) rootView, topBarBinding, sideBarBinding,
          bottomBar, contentLayout, frameContent, effectsComponent, optionsBinding, relativeContent,
          recyclerView, innerLayout);
    }
    // Reached only by break. getResourceName yields a name such as package:id/relativeContent for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the views of the color_picker_panel layout to typed fields. inflate builds the view tree
 * and hands its root to bind, which looks up each child by id. Five views may be absent and are
 * then stored as null: the top bar, side bar, barrier, bottom bar and guideline. Every other
 * looked-up view must be found, or bind throws a NullPointerException naming the first missing id.
 * The top bar, side bar and options panel are wrapped in nested bindings built from the found
 * views, and containerLayout is the root itself.
 */
package app.binding;

import com.ixlevia.telmelix.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.ui.binding.ContainerBinding;
import app.ui.binding.TwoPanelBinding;
import com.ixlevia.telmelix.visual.components.BottomBar;
import com.ixlevia.telmelix.visual.components.ColorPickerLayout;
import com.ixlevia.telmelix.visual.components.ShapeView;

public final class ColorPickerPanelBinding implements ViewBinding {

  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Null when bind finds no topBar view; otherwise a nested binding built from that view. The same
   * rule holds for sideBarBinding.
   */
  @Nullable
  public final ContainerBinding topBarBinding;

  @Nullable
  public final TwoPanelBinding sideBarBinding;

  @Nullable
  public final Barrier barrier;

  @Nullable
  public final BottomBar bottomBar;

  @NonNull
  public final ImageButton firstButton;

  @NonNull
  public final ImageButton secondButton;

  @NonNull
  public final ColorPickerLayout colorPicker;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final View divider;

  @Nullable
  public final Guideline guideline;

  @NonNull
  public final ShapeView shapeView;

  /**
   * Never null in a returned binding, because bind throws before construction when the
   * optionsBindingPanel view is absent.
   */
  @NonNull
  public final RecyclerPanelBinding optionsBinding;

  /**
   * Refers to the same view as rootView, because bind assigns the cast root here rather than a
   * looked-up child.
   */
  @NonNull
  public final ConstraintLayout containerLayout;

  @NonNull
  public final LinearLayout extraLayout;

  private ColorPickerPanelBinding(@NonNull ConstraintLayout rootView,
      @Nullable ContainerBinding topBarBinding, @Nullable TwoPanelBinding sideBarBinding,
      @Nullable Barrier barrier, @Nullable BottomBar bottomBar, @NonNull ImageButton firstButton,
      @NonNull ImageButton secondButton, @NonNull ColorPickerLayout colorPicker,
      @NonNull ConstraintLayout contentLayout, @NonNull View divider, @Nullable Guideline guideline,
      @NonNull ShapeView shapeView, @NonNull RecyclerPanelBinding optionsBinding,
      @NonNull ConstraintLayout containerLayout, @NonNull LinearLayout extraLayout) {
    this.rootView = rootView;
    this.topBarBinding = topBarBinding;
    this.sideBarBinding = sideBarBinding;
    this.barrier = barrier;
    this.bottomBar = bottomBar;
    this.firstButton = firstButton;
    this.secondButton = secondButton;
    this.colorPicker = colorPicker;
    this.contentLayout = contentLayout;
    this.divider = divider;
    this.guideline = guideline;
    this.shapeView = shapeView;
    this.optionsBinding = optionsBinding;
    this.containerLayout = containerLayout;
    this.extraLayout = extraLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no parent-derived layout params and is not attached
   * anywhere.
   */
  @NonNull
  public static ColorPickerPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ColorPickerPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach. A non-null parent only supplies layout params for
    // the root, and the explicit addView below does the attaching. So attachToParent true with a
    // null parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.color_picker_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ColorPickerPanelBinding bind(@NonNull View rootView) {
    // Optional views may be null; a missing required view breaks out with its id.
    int id;
    missingId: {
      View topBar;
      ContainerBinding topBarBinding;
      // A topBar view is wrapped in its nested binding only when found. When it is absent, the
      // field stays null and binding carries on, unlike the required views further down.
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

      // The barrier and bottom bar are kept exactly as found, possibly null, with no check and no
      // break.
      Barrier barrier = ViewBindings.findChildViewById(rootView, R.id.barrier);

      BottomBar bottomBar = ViewBindings.findChildViewById(rootView, R.id.bottomBar);

      // From here each required view is checked in declaration order, and the first null one
      // decides the reported id. For example, if both buttons are missing, only first_button is
      // named.
      ImageButton firstButton = ViewBindings.findChildViewById(rootView, R.id.first_button);
      if (firstButton == null) {
        id = R.id.first_button;
        break missingId;
      }

      ImageButton secondButton = ViewBindings.findChildViewById(rootView, R.id.second_button);
      if (secondButton == null) {
        id = R.id.second_button;
        break missingId;
      }

      ColorPickerLayout colorPicker = ViewBindings.findChildViewById(rootView, R.id.colorPicker);
      if (colorPicker == null) {
        id = R.id.colorPicker;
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

      // The guideline is optional like the barrier, so a null result is stored as is.
      Guideline guideline = ViewBindings.findChildViewById(rootView, R.id.guideline);

      // The ShapeView is looked up under the id component, and that id is what a failure reports.
      ShapeView shapeView = ViewBindings.findChildViewById(rootView, R.id.component);
      if (shapeView == null) {
        id = R.id.component;
        break missingId;
      }

      View optionsBindingPanelView = ViewBindings.findChildViewById(rootView, R.id.optionsBindingPanel);
      if (optionsBindingPanelView == null) {
        id = R.id.optionsBindingPanel;
        break missingId;
      }
      // The nested bind runs only after the panel view is known to exist, and any exception it
      // throws leaves this method unchanged.
      RecyclerPanelBinding optionsBinding = RecyclerPanelBinding.bind(optionsBindingPanelView);

      // A root that is not a ConstraintLayout fails here with ClassCastException, not with the
      // missing-view message.
      ConstraintLayout containerLayout = (ConstraintLayout) rootView;

      LinearLayout extraLayout = ViewBindings.findChildViewById(rootView, R.id.extraLayout);
      if (extraLayout == null) {
        id = R.id.extraLayout;
        break missingId;
      }

      return new ColorPickerPanelBinding((ConstraintLayout) rootView, topBarBinding, sideBarBinding,
          barrier, bottomBar, firstButton, secondButton, colorPicker, contentLayout, divider,
          guideline, shapeView, optionsBinding, containerLayout, extraLayout);
    }
    // Reached only through a break. getResourceName turns the numeric id into a name of the form
    // package:id/entry, so the message ends, for example, in id/extraLayout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

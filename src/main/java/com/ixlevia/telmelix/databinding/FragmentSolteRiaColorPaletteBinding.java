/*
 * Gives typed access to the views of a color palette screen: a bottom bar, a guideline, a color
 * picker, a SolteRiaMainView and a transparent background view under a ConstraintLayout root. The
 * caller inflates the layout and passes its root to bind, which requires all five children by id.
 * The first one it cannot find makes bind throw a NullPointerException with that view's resource
 * name.
 */
package com.ixlevia.telmelix.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.visual.components.BottomBar;
import com.ixlevia.telmelix.visual.components.ColorPickerLayout;
import com.ixlevia.telmelix.visual.components.SolteRiaMainView;
import com.ixlevia.telmelix.visual.components.TransparentBackgroundView;

public final class FragmentSolteRiaColorPaletteBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BottomBar bottomBar;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final ColorPickerLayout colorPicker;

  @NonNull
  public final SolteRiaMainView solteRia;

  @NonNull
  public final TransparentBackgroundView transparentBackground;

  private FragmentSolteRiaColorPaletteBinding(@NonNull ConstraintLayout rootView,
      @NonNull BottomBar bottomBar, @NonNull Guideline guideline,
      @NonNull ColorPickerLayout colorPicker,
      @NonNull SolteRiaMainView solteRia,
      @NonNull TransparentBackgroundView transparentBackground) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.guideline = guideline;
    this.colorPicker = colorPicker;
    this.solteRia = solteRia;
    this.transparentBackground = transparentBackground;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSolteRiaColorPaletteBinding bind(@NonNull View rootView) {
    int id;
    // Lookups follow field order, and every one is required; a break leaves id at the failed
    // lookup's value for the message below.
    missingId: {
      id = R.id.bottom_bar;
      BottomBar bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.guideline_6;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.color_picker;
      ColorPickerLayout colorPicker = ViewBindings.findChildViewById(rootView, id);
      if (colorPicker == null) {
        break missingId;
      }

      id = R.id.solte_ria;
      SolteRiaMainView solteRia = ViewBindings.findChildViewById(rootView, id);
      if (solteRia == null) {
        break missingId;
      }

      id = R.id.transparent_background;
      // The result's type comes from this variable, so a view of another class under
      // transparent_background throws ClassCastException here rather than giving null.
      TransparentBackgroundView transparentBackground = ViewBindings.findChildViewById(rootView, id);
      if (transparentBackground == null) {
        break missingId;
      }

      // Requires a ConstraintLayout root; all five children are non-null by this point.
      return new FragmentSolteRiaColorPaletteBinding((ConstraintLayout) rootView, bottomBar, guideline,
          colorPicker, solteRia, transparentBackground);
    }
    // getResourceName maps the numeric id back to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

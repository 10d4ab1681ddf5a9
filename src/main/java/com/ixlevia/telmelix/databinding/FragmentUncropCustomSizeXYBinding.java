package com.ixlevia.telmelix.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.ironsource.sdk.mediation.R;
import com.ixlevia.telmelix.visual.components.BottomBar;
import com.ixlevia.telmelix.visual.components.SpinnerWithOpenListener;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * All ten child views are required, and the root must be a ConstraintLayout.
 */
public final class FragmentUncropCustomSizeXYBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final Barrier barrier;

  @NonNull
  public final BottomBar bottomBar;

  @NonNull
  public final EditText sizeWidth;

  @NonNull
  public final EditText sizeHeight;

  @NonNull
  public final SpinnerWithOpenListener spinner;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final TextView firstLabel;

  @NonNull
  public final TextView secondLabel;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Parameters follow lookup order rather than field order. An EditText also fits a TextView
   * parameter, so passing an edit where a label is expected compiles without error; keep the call
   * and the signature aligned.
   */
  private FragmentUncropCustomSizeXYBinding(@NonNull ConstraintLayout rootView, @NonNull Barrier barrier,
      @NonNull BottomBar bottomBar, @NonNull AppBarLayout appBarLayout,
      @NonNull TextView titleView, @NonNull SpinnerWithOpenListener spinner,
      @NonNull EditText sizeWidth, @NonNull TextView firstLabel, @NonNull TextView secondLabel,
      @NonNull EditText sizeHeight, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.barrier = barrier;
    this.bottomBar = bottomBar;
    this.appBarLayout = appBarLayout;
    this.titleView = titleView;
    this.spinner = spinner;
    this.sizeWidth = sizeWidth;
    this.firstLabel = firstLabel;
    this.secondLabel = secondLabel;
    this.sizeHeight = sizeHeight;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUncropCustomSizeXYBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The barrier is required like any other view. A layout without it fails here, before the
      // bottom bar is checked.
      id = R.id.barrier_4;
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.bottom_bar;
      BottomBar bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.app_bar_layout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      // titleView, spinner, the edits and the labels are looked up in the same order the
      // constructor receives them.
      id = R.id.title_view_10;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.spinner;
      SpinnerWithOpenListener spinner = ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      id = R.id.first_edit;
      EditText sizeWidth = ViewBindings.findChildViewById(rootView, id);
      if (sizeWidth == null) {
        break missingId;
      }

      id = R.id.first_label_2;
      TextView firstLabel = ViewBindings.findChildViewById(rootView, id);
      if (firstLabel == null) {
        break missingId;
      }

      id = R.id.second_label_2;
      TextView secondLabel = ViewBindings.findChildViewById(rootView, id);
      if (secondLabel == null) {
        break missingId;
      }

      id = R.id.second_edit;
      EditText sizeHeight = ViewBindings.findChildViewById(rootView, id);
      if (sizeHeight == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast runs after all lookups, so a wrong root type throws ClassCastException rather
      // than the missing-view exception.
      return new FragmentUncropCustomSizeXYBinding((ConstraintLayout) rootView, barrier, bottomBar, appBarLayout,
          titleView, spinner, sizeWidth, firstLabel, secondLabel, sizeHeight, toolbar);
    }
    // The message names the resource of the first view not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

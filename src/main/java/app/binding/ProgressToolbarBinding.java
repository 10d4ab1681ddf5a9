/*
 * Binds a screen with an app bar, a checkbox, title and subtitle texts, an action button, a
 * progress bar, a recycler view, a toolbar and several container layouts. There is no inflate
 * method, so the caller supplies an inflated root to bind. bind looks up each view by id in a
 * fixed order. It either returns a binding or throws a NullPointerException naming the first
 * required id it did not find. Only firstFrame may be absent, and it is then left null.
 */
package app.binding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.ironsource.sdk.mediation.R;
import com.ixlevia.telmelix.visual.components.PercentProgressBar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ProgressToolbarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  /**
   * Bound from id check_box7 and typed as plain CheckBox, so any CheckBox subclass under that id
   * passes the cast.
   */
  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final TextView titleText;

  /**
   * Null when the layout has no first_frame view. Every other field is guaranteed non-null.
   */
  @Nullable
  public final FrameLayout firstFrame;

  @NonNull
  public final CoordinatorLayout coordinator;

  /**
   * Bound from id fragment_container and cast to FrameLayout. A view of an unrelated class with
   * that id makes bind throw ClassCastException.
   */
  @NonNull
  public final FrameLayout secondFrame;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final AppCompatButton actionButton;

  /**
   * Typed as plain View, so any view class with id divider_view is accepted.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final PercentProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final Toolbar toolbar;

  private ProgressToolbarBinding(@NonNull ConstraintLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull CheckBox checkBox, @NonNull TextView titleText, @Nullable FrameLayout firstFrame,
      @NonNull CoordinatorLayout coordinator, @NonNull FrameLayout secondFrame,
      @NonNull ConstraintLayout contentLayout, @NonNull AppCompatButton actionButton,
      @NonNull View divider, @NonNull TextView subtitleText,
      @NonNull PercentProgressBar progressBar, @NonNull RecyclerView recyclerView,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.checkBox = checkBox;
    this.titleText = titleText;
    this.firstFrame = firstFrame;
    this.coordinator = coordinator;
    this.secondFrame = secondFrame;
    this.contentLayout = contentLayout;
    this.actionButton = actionButton;
    this.divider = divider;
    this.subtitleText = subtitleText;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressToolbarBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      AppBarLayout appBar;
      // Lookups run from app_bar_2 to toolbar. With several views missing, the earliest one in
      // this order is reported.
      id = R.id.app_bar_2;
      appBar = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      CheckBox checkBox;
      id = R.id.check_box7;
      checkBox = (CheckBox) ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      TextView titleText;
      id = R.id.title_text;
      titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      FrameLayout firstFrame;
      id = R.id.first_frame;
      // Optional: there is no break, so a missing first_frame leaves firstFrame null and bind
      // carries on with the coordinator.
      firstFrame = (FrameLayout) ViewBindings.findChildViewById(rootView, id);

      CoordinatorLayout coordinator;
      id = R.id.coordinator;
      coordinator = (CoordinatorLayout) ViewBindings.findChildViewById(rootView, id);
      if (coordinator == null) {
        break missingId;
      }

      FrameLayout secondFrame;
      id = R.id.fragment_container;
      secondFrame = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (secondFrame == null) {
        break missingId;
      }

      ConstraintLayout contentLayout;
      id = R.id.content_layout_2;
      contentLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      AppCompatButton actionButton;
      id = R.id.action_button_3;
      actionButton = (AppCompatButton) ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      View divider;
      id = R.id.divider_view;
      divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      TextView subtitleText;
      id = R.id.subtitle_text;
      subtitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      PercentProgressBar progressBar;
      id = R.id.progress_bar;
      progressBar = (PercentProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      RecyclerView recyclerView;
      id = R.id.recycler_view;
      recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      Toolbar toolbar;
      id = R.id.toolbar;
      toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root cast comes last, after the twelve required children and the optional frame were
      // looked up.
      return new ProgressToolbarBinding((ConstraintLayout) rootView, appBar, checkBox, titleText,
          firstFrame, coordinator, secondFrame, contentLayout, actionButton, divider, subtitleText,
          progressBar, recyclerView, toolbar);
    }
    // Any id reported here is one of the twelve required ones, never first_frame.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

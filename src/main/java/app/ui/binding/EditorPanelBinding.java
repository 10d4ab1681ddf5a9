/*
 * Collects references to the many child views of an editor screen with a ConstraintLayout root, so
 * callers reach them as typed final fields instead of repeated id lookups. bind walks the ids in a
 * fixed order, from the scroll bar through the eight panel buttons, bars, dividers and text views
 * to the toolbar, and stops at the first required view it cannot find, throwing with that view's
 * resource name. The two guidelines are the exception: their lookups are never checked, so they
 * may be null in the finished binding. The constructor runs only after every required lookup
 * succeeds.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.divider.MaterialDivider;
import com.google.android.material.textfield.TextInputEditText;
import com.ixlevia.telmelix.visual.components.CustomScrollBar;
import com.ixlevia.telmelix.visual.layouts.RoundedFrameLayout;

import app.resources.IdResources;

public final class EditorPanelBinding implements ViewBinding {
  /**
   * Root of the bound layout, returned by getRoot; kept private so it is read only through that
   * method.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CustomScrollBar scrollBar;

  @NonNull
  public final RelativeLayout sidePanel;

  @NonNull
  public final AppCompatButton firstButton;

  @NonNull
  public final AppCompatButton secondButton;

  @NonNull
  public final AppCompatButton thirdButton;

  @NonNull
  public final AppCompatButton fourthButton;

  @NonNull
  public final AppCompatButton fifthButton;

  @NonNull
  public final AppCompatButton sixthButton;

  @NonNull
  public final AppCompatButton seventhButton;

  @NonNull
  public final AppCompatButton eighthButton;

  @NonNull
  public final LinearLayout topBar;

  @NonNull
  public final LinearLayout bottomBar;

  @NonNull
  public final MaterialDivider topDivider;

  @NonNull
  public final MaterialDivider middleDivider;

  @NonNull
  public final MaterialDivider bottomDivider;

  @NonNull
  public final FragmentContainerView fragmentContainer;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final RoundedFrameLayout roundedFrame;

  /**
   * Null when the bound layout has no start guideline, so code using it must check for null first.
   */
  @Nullable
  public final Guideline startGuideline;

  /**
   * Same rule as startGuideline: it may be null, since bind stores whatever the lookup returns
   * without checking it.
   */
  @Nullable
  public final Guideline endGuideline;

  @NonNull
  public final Button submitButton;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final RelativeLayout footerLayout;

  @NonNull
  public final TextView footerText;

  @NonNull
  public final TextInputEditText inputField;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private, so every instance comes from bind; arguments arrive in the same order as the lookups
   * there, and only the two guidelines may be null.
   */
  private EditorPanelBinding(@NonNull ConstraintLayout rootView,
      @NonNull CustomScrollBar scrollBar, @NonNull RelativeLayout sidePanel,
      @NonNull AppCompatButton firstButton, @NonNull AppCompatButton secondButton,
      @NonNull AppCompatButton thirdButton, @NonNull AppCompatButton fourthButton,
      @NonNull AppCompatButton fifthButton, @NonNull AppCompatButton sixthButton,
      @NonNull AppCompatButton seventhButton, @NonNull AppCompatButton eighthButton,
      @NonNull LinearLayout topBar, @NonNull LinearLayout bottomBar,
      @NonNull MaterialDivider topDivider, @NonNull MaterialDivider middleDivider,
      @NonNull MaterialDivider bottomDivider, @NonNull FragmentContainerView fragmentContainer,
      @NonNull ImageView imageView, @NonNull RoundedFrameLayout roundedFrame,
      @Nullable Guideline startGuideline, @Nullable Guideline endGuideline,
      @NonNull Button submitButton, @NonNull TextView titleText, @NonNull TextView subtitleText,
      @NonNull RelativeLayout footerLayout, @NonNull TextView footerText,
      @NonNull TextInputEditText inputField, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.scrollBar = scrollBar;
    this.sidePanel = sidePanel;
    this.firstButton = firstButton;
    this.secondButton = secondButton;
    this.thirdButton = thirdButton;
    this.fourthButton = fourthButton;
    this.fifthButton = fifthButton;
    this.sixthButton = sixthButton;
    this.seventhButton = seventhButton;
    this.eighthButton = eighthButton;
    this.topBar = topBar;
    this.bottomBar = bottomBar;
    this.topDivider = topDivider;
    this.middleDivider = middleDivider;
    this.bottomDivider = bottomDivider;
    this.fragmentContainer = fragmentContainer;
    this.imageView = imageView;
    this.roundedFrame = roundedFrame;
    this.startGuideline = startGuideline;
    this.endGuideline = endGuideline;
    this.submitButton = submitButton;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.footerLayout = footerLayout;
    this.footerText = footerText;
    this.inputField = inputField;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Each required lookup follows the same three steps: store the id in id, search under rootView,
   * and break out of the labeled block on null. ViewBindings.findChildViewById searches the root's
   * children and their descendants, not the root itself, so the root's own id is never matched.
   */
  @NonNull
  public static EditorPanelBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = IdResources.scroll_bar;
      // A view that has the right id but a different class does not take the break path: the
      // assignment to this typed local throws ClassCastException instead.
      CustomScrollBar scrollBar = ViewBindings.findChildViewById(rootView, id);
      if (scrollBar == null) {
        break missingId;
      }

      id = IdResources.side_panel;
      RelativeLayout sidePanel = ViewBindings.findChildViewById(rootView, id);
      if (sidePanel == null) {
        break missingId;
      }

      // The eight panel buttons are looked up one after another; if the fifth is absent, id holds
      // fifth_panel_button when the block is left, and the message names that entry even though
      // the first four were found.
      id = IdResources.first_panel_button;
      AppCompatButton firstButton = ViewBindings.findChildViewById(rootView, id);
      if (firstButton == null) {
        break missingId;
      }

      id = IdResources.second_panel_button;
      AppCompatButton secondButton = ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      id = IdResources.third_panel_button;
      AppCompatButton thirdButton = ViewBindings.findChildViewById(rootView, id);
      if (thirdButton == null) {
        break missingId;
      }

      id = IdResources.fourth_panel_button;
      AppCompatButton fourthButton = ViewBindings.findChildViewById(rootView, id);
      if (fourthButton == null) {
        break missingId;
      }

      id = IdResources.fifth_panel_button;
      AppCompatButton fifthButton = ViewBindings.findChildViewById(rootView, id);
      if (fifthButton == null) {
        break missingId;
      }

      id = IdResources.sixth_panel_button;
      AppCompatButton sixthButton = ViewBindings.findChildViewById(rootView, id);
      if (sixthButton == null) {
        break missingId;
      }

      id = IdResources.seventh_panel_button;
      AppCompatButton seventhButton = ViewBindings.findChildViewById(rootView, id);
      if (seventhButton == null) {
        break missingId;
      }

      id = IdResources.eighth_panel_button;
      AppCompatButton eighthButton = ViewBindings.findChildViewById(rootView, id);
      if (eighthButton == null) {
        break missingId;
      }

      id = IdResources.top_bar;
      LinearLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = IdResources.bottom_bar;
      LinearLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = IdResources.top_divider;
      MaterialDivider topDivider = ViewBindings.findChildViewById(rootView, id);
      if (topDivider == null) {
        break missingId;
      }

      id = IdResources.middle_divider;
      MaterialDivider middleDivider = ViewBindings.findChildViewById(rootView, id);
      if (middleDivider == null) {
        break missingId;
      }

      id = IdResources.bottom_divider;
      MaterialDivider bottomDivider = ViewBindings.findChildViewById(rootView, id);
      if (bottomDivider == null) {
        break missingId;
      }

      id = IdResources.fragment_container;
      FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      // The image_view id is also bound in ButtonBarBinding2 as an AppCompatImageView; here it is
      // typed as a plain ImageView, so an AppCompatImageView with this id also passes the cast.
      id = IdResources.image_view;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = IdResources.rounded_frame;
      RoundedFrameLayout roundedFrame = ViewBindings.findChildViewById(rootView, id);
      if (roundedFrame == null) {
        break missingId;
      }

      // The guidelines are optional and may be absent from some layout variants.
      Guideline startGuideline = ViewBindings.findChildViewById(rootView,
          IdResources.start_guideline);

      // Like the start guideline lookup, this one neither sets id nor breaks on null, so a missing
      // guideline never reaches the exception and id still holds rounded_frame until the next
      // required lookup sets it.
      Guideline endGuideline = ViewBindings.findChildViewById(rootView, IdResources.end_guideline);

      // Required lookups resume here, and id is overwritten again so a failure names submit_button
      // rather than the last id set before the guidelines.
      id = IdResources.submit_button;
      Button submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      id = IdResources.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = IdResources.subtitle_text;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = IdResources.footer_layout;
      RelativeLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      id = IdResources.footer_text;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      id = IdResources.input_field;
      TextInputEditText inputField = ViewBindings.findChildViewById(rootView, id);
      if (inputField == null) {
        break missingId;
      }

      id = IdResources.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast to ConstraintLayout comes last, after all required children were found; a root of
      // another type throws ClassCastException here instead of the missing-view exception.
      return new EditorPanelBinding((ConstraintLayout) rootView, scrollBar, sidePanel, firstButton,
          secondButton, thirdButton, fourthButton, fifthButton, sixthButton, seventhButton,
          eighthButton, topBar, bottomBar, topDivider, middleDivider, bottomDivider,
          fragmentContainer, imageView, roundedFrame, startGuideline, endGuideline, submitButton,
          titleText, subtitleText, footerLayout, footerText, inputField, toolbar);
    }
    // getResourceName turns the numeric id into a readable name of the form package:type/entry for
    // the message; it runs only on the failure path.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here stops binding at once, so a missing required view never ends up as a null in
    // one of the @NonNull fields.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

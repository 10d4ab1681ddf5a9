/*
 * Holds typed references to the views of a checkbox form: an app bar, seven checkboxes, an options
 * container, a description, an input field, a hint, a scroll view, an apply button and a toolbar.
 * The caller inflates the layout elsewhere and passes its root to the static bind method. bind
 * looks up each view by resource id in a fixed order. It either builds the binding from all of
 * them or throws, naming the first id it could not find. All fields are final and set once in the
 * private constructor, so a binding reflects exactly the views found when bind ran.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.ironsource.sdk.mediation.R;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * There is no inflate method here, so bind is the only way in and its root must already contain
 * every listed id.
 */
public final class CheckboxFormBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final AppCompatCheckBox checkBox1;

  @NonNull
  public final AppCompatCheckBox checkBox2;

  @NonNull
  public final AppCompatCheckBox checkBox3;

  @NonNull
  public final AppCompatCheckBox checkBox4;

  @NonNull
  public final AppCompatCheckBox checkBox5;

  @NonNull
  public final AppCompatCheckBox checkBox6;

  @NonNull
  public final LinearLayout optionsLayout;

  /**
   * This checkbox is looked up from the root like every other field, not through optionsLayout, so
   * it is found wherever it sits below the root.
   */
  @NonNull
  public final AppCompatCheckBox checkBox7;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final AppCompatEditText inputText;

  @NonNull
  public final AppCompatTextView hintText;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final AppCompatButton applyButton;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private, so instances come only from bind, which passes an argument only after that lookup
   * returned non-null.
   */
  private CheckboxFormBinding(@NonNull ConstraintLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull AppCompatCheckBox checkBox1, @NonNull AppCompatCheckBox checkBox2,
      @NonNull AppCompatCheckBox checkBox3, @NonNull AppCompatCheckBox checkBox4,
      @NonNull AppCompatCheckBox checkBox5, @NonNull AppCompatCheckBox checkBox6,
      @NonNull LinearLayout optionsLayout, @NonNull AppCompatCheckBox checkBox7,
      @NonNull TextView descriptionText, @NonNull AppCompatEditText inputText,
      @NonNull AppCompatTextView hintText, @NonNull ScrollView scrollView,
      @NonNull AppCompatButton applyButton, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.checkBox1 = checkBox1;
    this.checkBox2 = checkBox2;
    this.checkBox3 = checkBox3;
    this.checkBox4 = checkBox4;
    this.checkBox5 = checkBox5;
    this.checkBox6 = checkBox6;
    this.optionsLayout = optionsLayout;
    this.checkBox7 = checkBox7;
    this.descriptionText = descriptionText;
    this.inputText = inputText;
    this.hintText = hintText;
    this.scrollView = scrollView;
    this.applyButton = applyButton;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Each lookup result is cast to the field's declared type. A view with the right id but another
   * class therefore raises ClassCastException rather than the missing-view error. Views are
   * searched in field order from app_bar to toolbar, and that order decides which id is reported
   * when several are absent.
   */
  @NonNull
  public static CheckboxFormBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Every path through this labeled block either returns a binding or breaks out, so falling
    // past it means id holds the id whose lookup failed.
    missingId: {
      AppBarLayout appBar;
      // Each step stores the id before the lookup, so on a break id names exactly the null view.
      // For example, if the app bar is found but check_box1 is not, id is R.id.check_box1 when
      // control reaches the throw.
      id = R.id.app_bar;
      appBar = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      AppCompatCheckBox checkBox1;
      id = R.id.check_box1;
      checkBox1 = (AppCompatCheckBox) ViewBindings.findChildViewById(rootView, id);
      if (checkBox1 == null) {
        break missingId;
      }

      AppCompatCheckBox checkBox2;
      id = R.id.check_box2;
      checkBox2 = (AppCompatCheckBox) ViewBindings.findChildViewById(rootView, id);
      if (checkBox2 == null) {
        break missingId;
      }

      AppCompatCheckBox checkBox3;
      id = R.id.check_box3;
      checkBox3 = (AppCompatCheckBox) ViewBindings.findChildViewById(rootView, id);
      if (checkBox3 == null) {
        break missingId;
      }

      AppCompatCheckBox checkBox4;
      id = R.id.check_box4;
      checkBox4 = (AppCompatCheckBox) ViewBindings.findChildViewById(rootView, id);
      if (checkBox4 == null) {
        break missingId;
      }

      AppCompatCheckBox checkBox5;
      id = R.id.check_box5;
      checkBox5 = (AppCompatCheckBox) ViewBindings.findChildViewById(rootView, id);
      if (checkBox5 == null) {
        break missingId;
      }

      AppCompatCheckBox checkBox6;
      id = R.id.check_box6;
      checkBox6 = (AppCompatCheckBox) ViewBindings.findChildViewById(rootView, id);
      if (checkBox6 == null) {
        break missingId;
      }

      LinearLayout optionsLayout;
      id = R.id.options_layout;
      optionsLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (optionsLayout == null) {
        break missingId;
      }

      AppCompatCheckBox checkBox7;
      id = R.id.check_box7;
      checkBox7 = (AppCompatCheckBox) ViewBindings.findChildViewById(rootView, id);
      if (checkBox7 == null) {
        break missingId;
      }

      TextView descriptionText;
      // The field is descriptionText but the id searched is description, so renaming one does not
      // rename the other.
      id = R.id.description;
      descriptionText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      AppCompatEditText inputText;
      id = R.id.input_text;
      inputText = (AppCompatEditText) ViewBindings.findChildViewById(rootView, id);
      if (inputText == null) {
        break missingId;
      }

      AppCompatTextView hintText;
      id = R.id.hint_text;
      hintText = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      ScrollView scrollView;
      id = R.id.scroll_view;
      scrollView = (ScrollView) ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      AppCompatButton applyButton;
      id = R.id.apply_button;
      applyButton = (AppCompatButton) ViewBindings.findChildViewById(rootView, id);
      if (applyButton == null) {
        break missingId;
      }

      Toolbar toolbar;
      id = R.id.toolbar;
      toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups succeeded. The root cast happens last, so a root of
      // the wrong class is detected only after every child was found.
      return new CheckboxFormBinding((ConstraintLayout) rootView, appBar, checkBox1, checkBox2,
          checkBox3, checkBox4, checkBox5, checkBox6, optionsLayout, checkBox7, descriptionText,
          inputText, hintText, scrollView, applyButton, toolbar);
    }
    // getResourceName turns the int id into package:type/entry text, so the message reads like
    // Missing required view with ID: <package>:id/check_box1. It throws
    // Resources.NotFoundException itself if these resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null keeps the @NonNull result: callers get either a complete
    // binding or an exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds one radio option row: a ConstraintLayout root that holds a radio button and two text
 * views, one for a discount and one for a subtitle. inflate takes the parent and attach flag
 * directly, inflates the layout, attaches it on request and calls bind. bind finds each child once
 * and throws naming the first missing required view. It exposes the root twice, as getRoot and as
 * container.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.ixlevia.telmelix.R;

public final class RadioOptionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RadioButton radioButton;

  @NonNull
  public final AppCompatTextView discountTextView;

  /**
   * Holds the same object as the root view; bind assigns the cast root here without a lookup.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final AppCompatTextView subtitleText;

  private RadioOptionBinding(@NonNull ConstraintLayout rootView,
      @NonNull RadioButton radioButton, @NonNull AppCompatTextView discountTextView,
      @NonNull ConstraintLayout container, @NonNull AppCompatTextView subtitleText) {
    this.rootView = rootView;
    this.radioButton = radioButton;
    this.discountTextView = discountTextView;
    this.container = container;
    this.subtitleText = subtitleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RadioOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent with false applies the parent's layout params but returns the
    // row root itself, which bind needs. Attaching with a null parent makes addView throw.
    View root = inflater.inflate(R.layout.radio_option, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RadioOptionBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.radio_button;
      RadioButton radioButton = ViewBindings.findChildViewById(rootView, id);
      if (radioButton == null) {
        break missingId;
      }

      id = R.id.discount_text_view;
      AppCompatTextView discountTextView = ViewBindings.findChildViewById(rootView, id);
      if (discountTextView == null) {
        break missingId;
      }

      // container needs no lookup, so it can never be reported missing; a root of another type
      // throws ClassCastException here instead.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.subtitle_text_2;
      AppCompatTextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      // By this point all three looked-up children are non-null, so every field of the binding is
      // set.
      return new RadioOptionBinding((ConstraintLayout) rootView, radioButton, discountTextView, container,
          subtitleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Looks up five child views under an already-inflated bar layout and keeps them in final public
 * fields next to the LinearLayout root, which getRoot returns. bind is the only way in: it finds
 * each child by id in a fixed order and calls the constructor only once every lookup has returned
 * a view. If any lookup comes back null, bind leaves the labeled block early and throws with that
 * view's resource name, so a caller never receives a partly filled binding.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.IdResources;

public final class ButtonBarBinding2 implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button firstButton;

  @NonNull
  public final Button secondButton;

  @NonNull
  public final AppCompatImageView imageView;

  @NonNull
  public final Button thirdButton;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private, so instances come only from bind, which has already checked that no argument is null.
   */
  private ButtonBarBinding2(@NonNull LinearLayout rootView, @NonNull Button firstButton,
      @NonNull Button secondButton, @NonNull AppCompatImageView imageView,
      @NonNull Button thirdButton, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.firstButton = firstButton;
    this.secondButton = secondButton;
    this.imageView = imageView;
    this.thirdButton = thirdButton;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ButtonBarBinding2 bind(@NonNull View rootView) {
    // Declared outside the block so that after a break it still holds the id whose lookup failed;
    // if the second lookup returns null, id is second_bar_button and the message names that entry.
    int id;
    missingId: {
      id = IdResources.first_bar_button;
      Button firstButton = ViewBindings.findChildViewById(rootView, id);
      if (firstButton == null) {
        break missingId;
      }

      id = IdResources.second_bar_button;
      Button secondButton = ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      id = IdResources.image_view;
      AppCompatImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = IdResources.third_bar_button;
      Button thirdButton = ViewBindings.findChildViewById(rootView, id);
      if (thirdButton == null) {
        break missingId;
      }

      id = IdResources.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root cast runs only after all five children were found, so a missing child is reported
      // before a root that is not a LinearLayout, which would throw ClassCastException here.
      return new ButtonBarBinding2((LinearLayout) rootView, firstButton, secondButton, imageView,
          thirdButton, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

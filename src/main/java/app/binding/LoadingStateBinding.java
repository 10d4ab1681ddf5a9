/*
 * Maps the buttons, texts, images and progress bar found under a ConstraintLayout root onto typed
 * fields. Only bind is offered, so the layout is inflated or included elsewhere and its root
 * passed in. bind either fills every field or throws, so a returned binding never holds a null
 * field.
 */
package app.binding;

import com.ixlevia.telmelix.R;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class LoadingStateBinding implements ViewBinding {

  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button primaryButton;

  @NonNull
  public final LinearLayout actionBar;

  @NonNull
  public final Button secondaryButton;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final ImageView badgeView;

  @NonNull
  public final ContentLoadingProgressBar progressBar;

  @NonNull
  public final TextView titleText;

  private LoadingStateBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button primaryButton, @NonNull LinearLayout actionBar,
      @NonNull Button secondaryButton, @NonNull TextView messageText, @NonNull ImageView iconView,
      @NonNull ImageView badgeView, @NonNull ContentLoadingProgressBar progressBar,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.primaryButton = primaryButton;
    this.actionBar = actionBar;
    this.secondaryButton = secondaryButton;
    this.messageText = messageText;
    this.iconView = iconView;
    this.badgeView = badgeView;
    this.progressBar = progressBar;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoadingStateBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its id.
    int id;
    // All eight lookups are required and run in declaration order: primary_button, action_bar,
    // secondary_button, message, icon, badge, progress_bar, title. The first null one is the id
    // reported.
    missingId: {
      Button primaryButton = ViewBindings.findChildViewById(rootView, R.id.primary_button);
      if (primaryButton == null) {
        id = R.id.primary_button;
        break missingId;
      }

      LinearLayout actionBar = ViewBindings.findChildViewById(rootView, R.id.action_bar);
      if (actionBar == null) {
        id = R.id.action_bar;
        break missingId;
      }

      Button secondaryButton = ViewBindings.findChildViewById(rootView, R.id.secondary_button);
      if (secondaryButton == null) {
        id = R.id.secondary_button;
        break missingId;
      }

      // Several field names differ from their ids: messageText comes from message, iconView from
      // icon, badgeView from badge and titleText from title. Search the layout by the id, not the
      // field name.
      TextView messageText = ViewBindings.findChildViewById(rootView, R.id.message);
      if (messageText == null) {
        id = R.id.message;
        break missingId;
      }

      ImageView iconView = ViewBindings.findChildViewById(rootView, R.id.icon);
      if (iconView == null) {
        id = R.id.icon;
        break missingId;
      }

      ImageView badgeView = ViewBindings.findChildViewById(rootView, R.id.badge);
      if (badgeView == null) {
        id = R.id.badge;
        break missingId;
      }

      // The progress bar must be a ContentLoadingProgressBar in the layout, since the result is
      // typed as that class.
      ContentLoadingProgressBar progressBar = ViewBindings.findChildViewById(rootView, R.id.progress_bar);
      if (progressBar == null) {
        id = R.id.progress_bar;
        break missingId;
      }

      TextView titleText = ViewBindings.findChildViewById(rootView, R.id.title);
      if (titleText == null) {
        id = R.id.title;
        break missingId;
      }

      // The root cast throws ClassCastException if the view passed in is not a ConstraintLayout,
      // even after every child was found.
      return new LoadingStateBinding((ConstraintLayout) rootView, primaryButton, actionBar,
          secondaryButton, messageText, iconView, badgeView, progressBar, titleText);
    }
    // Only a break reaches here. getResourceName gives a readable name, for example one ending in
    // id/progress_bar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

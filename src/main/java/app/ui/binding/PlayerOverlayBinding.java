/*
 * Binds a ConstraintLayout overlay holding an image, a percent progress bar, a media PlayerView,
 * an overlay view, a badge, a progress indicator and an action button, all required. bind checks
 * them in a single chain of lookups, then either builds the binding or throws naming the first
 * missing ID. root and container refer to the same ConstraintLayout.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlevia.telmelix.visual.components.PercentProgressBar;

import app.resources.IdResources;

public final class PlayerOverlayBinding implements ViewBinding {
  private final ConstraintLayout root;

  public final ConstraintLayout container;

  public final ImageView image;

  public final PercentProgressBar percentProgressBar;

  public final PlayerView playerView;

  public final View overlay;

  public final AppCompatImageView badge;

  public final ProgressBar progressIndicator;

  public final AppCompatButton actionButton;

  /**
   * The constructor takes container after progressIndicator rather than in field order, so
   * arguments must follow this parameter list.
   */
  private PlayerOverlayBinding(ConstraintLayout root, ImageView image, PercentProgressBar percentProgressBar,
      PlayerView playerView, View overlay, AppCompatImageView badge, ProgressBar progressIndicator,
      ConstraintLayout container, AppCompatButton actionButton) {
    this.root = root;
    this.image = image;
    this.percentProgressBar = percentProgressBar;
    this.playerView = playerView;
    this.overlay = overlay;
    this.badge = badge;
    this.progressIndicator = progressIndicator;
    this.container = container;
    this.actionButton = actionButton;
  }

  public static PlayerOverlayBinding bind(View view) {
    // Order is image, percentProgressBar, playerView, overlay, badge, progressBar, actionButton.
    // With everything present except the badge, id ends as IdResources.badge and the message names
    // it.
    int id = IdResources.image;
    ImageView image = (ImageView) ViewBindings.findChildViewById(view, id);
    if (image != null) {
      id = IdResources.percentProgressBar;
      PercentProgressBar percentProgressBar = (PercentProgressBar) ViewBindings.findChildViewById(view, id);
      if (percentProgressBar != null) {
        id = IdResources.playerView;
        PlayerView playerView = (PlayerView) ViewBindings.findChildViewById(view, id);
        if (playerView != null) {
          id = IdResources.overlay;
          // overlay stays a plain View, so a view of any type with this ID is accepted.
          View overlay = ViewBindings.findChildViewById(view, id);
          if (overlay != null) {
            id = IdResources.badge;
            AppCompatImageView badge = (AppCompatImageView) ViewBindings.findChildViewById(view, id);
            if (badge != null) {
              // The progress indicator is found under IdResources.progressBar, the same ID the
              // progress list layouts use.
              id = IdResources.progressBar;
              ProgressBar progressIndicator = (ProgressBar) ViewBindings.findChildViewById(view, id);
              if (progressIndicator != null) {
                // The root is cast before the action button is looked up, so a root of another
                // type throws ClassCastException even when the button is missing.
                ConstraintLayout container = (ConstraintLayout) view;
                id = IdResources.actionButton;
                AppCompatButton actionButton = (AppCompatButton) ViewBindings.findChildViewById(view, id);
                if (actionButton != null) {
                  return new PlayerOverlayBinding(container, image,
                      percentProgressBar, playerView, overlay, badge, progressIndicator, container, actionButton);
                }
              }
            }
          }
        }
      }
    }
    String resourceName = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }

  @Override
  public ConstraintLayout getRoot() {
    return root;
  }
}

/*
 * Inflates and binds a preset item with a title, an overlay image in a card and a progress bar,
 * all required. The root ConstraintLayout is exposed twice: as the private root returned by
 * getRoot and as the public contentLayout. bind finds the four children in order and throws on the
 * first one absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ironsource.sdk.mediation.R;
import com.ixlevia.telmelix.visual.components.presets.PresetOverlayImageView;

public final class PresetProgressItemBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final CardView cardView;

  public final ConstraintLayout contentLayout;

  public final PresetOverlayImageView overlayImage;

  public final ProgressBar progressBar;

  public final TextView titleView;

  private PresetProgressItemBinding(ConstraintLayout rootView,
      ConstraintLayout contentLayout, TextView titleView,
      PresetOverlayImageView overlayImage, CardView cardView,
      ProgressBar progressBar) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.cardView = cardView;
    this.overlayImage = overlayImage;
    this.progressBar = progressBar;
    this.titleView = titleView;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static PresetProgressItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflated with false so the root takes layout params from parent without being attached. It
    // is added by hand only when attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.preset_progress_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PresetProgressItemBinding bind(View rootView) {
    int id;
    missingId: {
      // contentLayout is the root itself, cast before any lookup. A root that is not a
      // ConstraintLayout fails with ClassCastException before id is ever set.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;
      id = R.id.text_view_5;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.overlay_image;
      PresetOverlayImageView overlayImage = ViewBindings.findChildViewById(rootView, id);
      if (overlayImage == null) {
        break missingId;
      }

      id = R.id.card_view_2;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // The root is cast a second time here, but both references are the same object, so changes
      // made through contentLayout show up on getRoot().
      return new PresetProgressItemBinding((ConstraintLayout) rootView, contentLayout, titleView, overlayImage, cardView, progressBar);
    }
    // Example: if progress_bar is absent, the three earlier lookups succeeded, id equals
    // R.id.progress_bar, and the thrown message ends with its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

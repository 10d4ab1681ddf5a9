/*
 * Inflates or binds preset_card: a ConstraintLayout root containing a CardView, a title TextView,
 * a PresetOverlayImageView and an icon image. bind resolves the card first, then takes the root
 * itself as contentLayout, then looks up the remaining three ids. It throws a NullPointerException
 * with the resource name of the first absent one. rootView and contentLayout end up as the same
 * object.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.visual.components.presets.PresetOverlayImageView;

public final class PresetCardBinding implements ViewBinding {

  private final ConstraintLayout rootView;

  public final CardView cardView;

  /**
   * Identical to getRoot(); changes made through either reference affect the same view.
   */
  public final ConstraintLayout contentLayout;

  public final TextView titleView;

  public final PresetOverlayImageView overlayImage;

  public final AppCompatImageView iconImage;

  private PresetCardBinding(ConstraintLayout rootView, CardView cardView,
      ConstraintLayout contentLayout, TextView titleView,
      PresetOverlayImageView overlayImage, AppCompatImageView iconImage) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.contentLayout = contentLayout;
    this.titleView = titleView;
    this.overlayImage = overlayImage;
    this.iconImage = iconImage;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static PresetCardBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so parent only supplies layout params; the explicit addView
    // below is the only attaching step.
    View root = inflater.inflate(R.layout.preset_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PresetCardBinding bind(View view) {
    int id;
    missingId: {
      id = R.id.card_view_3;
      CardView cardView = ViewBindings.findChildViewById(view, id);
      if (cardView == null) {
        break missingId;
      }

      // The root view doubles as the content layout.
      ConstraintLayout contentLayout = (ConstraintLayout) view;

      // Reached only after the card lookup succeeded, so a layout lacking card_view_3 reports that
      // id even if these children are missing too.
      id = R.id.text_view_5;
      TextView titleView = ViewBindings.findChildViewById(view, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.overlay_image;
      PresetOverlayImageView overlayImage = ViewBindings.findChildViewById(view, id);
      if (overlayImage == null) {
        break missingId;
      }

      id = R.id.icon_image;
      AppCompatImageView iconImage = ViewBindings.findChildViewById(view, id);
      if (iconImage == null) {
        break missingId;
      }

      // contentLayout is passed both as the root and as the content argument, which is why the two
      // fields hold one reference.
      return new PresetCardBinding(contentLayout, cardView, contentLayout, titleView,
          overlayImage, iconImage);
    }
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

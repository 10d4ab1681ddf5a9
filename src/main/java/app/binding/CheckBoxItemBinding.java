/*
 * Inflates and binds a list item made of a checkbox, an overlay image inside a card and a title
 * text, all four required. inflate creates the root without attaching it and adds it to parent
 * only on request. It then passes the root to bind, which returns the holder or throws naming the
 * first absent child.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalnenor.android.R;
import com.ixlevia.telmelix.visual.components.presets.PresetOverlayImageView;

public final class CheckBoxItemBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final CheckBox checkBox;

  public final CardView cardView;

  public final PresetOverlayImageView overlayImage;

  public final TextView titleView;

  private CheckBoxItemBinding(ConstraintLayout rootView, CheckBox checkBox,
      PresetOverlayImageView overlayImage, CardView cardView,
      TextView titleView) {
    this.rootView = rootView;
    this.checkBox = checkBox;
    this.overlayImage = overlayImage;
    this.cardView = cardView;
    this.titleView = titleView;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static CheckBoxItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only. When attachToParent is true it must be non-null, because
    // addView is called on it.
    View root = inflater.inflate(R.layout.check_box_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static CheckBoxItemBinding bind(View rootView) {
    int id;
    // Every failed lookup breaks to the single throw below, with id set to the resource that
    // lookup used.
    missingId: {
      id = R.id.checkbox;
      CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.overlay_image;
      PresetOverlayImageView overlayImage = ViewBindings.findChildViewById(rootView, id);
      if (overlayImage == null) {
        break missingId;
      }

      id = R.id.card_view;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      // The title's id comes from a separately qualified R class. findChildViewById compares only
      // the int value, whatever class supplies it.
      id = io.presage.R.id.text;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order, not the order the fields are declared
      // in. The constructor assigns each by name, so the fields still match.
      return new CheckBoxItemBinding((ConstraintLayout) rootView, checkBox, overlayImage, cardView,
          titleView);
    }
    // Example: if card_view is missing, the checkbox and overlay were found, id equals
    // R.id.card_view, and the message names that entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

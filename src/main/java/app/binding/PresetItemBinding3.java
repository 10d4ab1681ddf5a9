package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.visual.components.presets.PresetOverlayImageView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * rootView and content are the same ConstraintLayout instance, so changes made through either one
 * affect the root.
 */
public final class PresetItemBinding3 implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final ConstraintLayout content;

  @NonNull
  public final PresetOverlayImageView overlayImage;

  @NonNull
  public final TextView titleView;

  private PresetItemBinding3(@NonNull ConstraintLayout rootView, @NonNull CardView cardView,
      @NonNull ConstraintLayout content, @NonNull PresetOverlayImageView overlayImage,
      @NonNull TextView titleView) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.content = content;
    this.overlayImage = overlayImage;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PresetItemBinding3 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that bind receives the layout's own root. A true flag needs a
    // non-null parent for addView.
    View root = inflater.inflate(R.layout.preset_item3, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PresetItemBinding3 bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.card_view_3;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      // The root layout itself serves as the content layout
      ConstraintLayout content = (ConstraintLayout) rootView;

      // The cast above runs before these lookups. A root that is not a ConstraintLayout throws
      // ClassCastException even if the title or overlay is also missing.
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

      // The root is passed twice: once as the binding root and once as content.
      return new PresetItemBinding3(content, cardView, content, overlayImage, titleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

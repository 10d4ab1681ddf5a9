/*
 * Gives typed access to a preset list item: a label, an overlay image view and a card view inside
 * a SquareFrameLayout root. inflate builds the preset_item layout and passes its root to bind.
 * bind requires all three children and throws a NullPointerException naming the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.visual.components.SquareFrameLayout;
import com.ixlevia.telmelix.visual.components.presets.PresetOverlayImageView;

public final class PresetItemBinding implements ViewBinding {
  @NonNull
  private final SquareFrameLayout rootView;

  @NonNull
  public final TextView label;

  @NonNull
  public final PresetOverlayImageView overlayImage;

  @NonNull
  public final CardView card;

  private PresetItemBinding(@NonNull SquareFrameLayout rootView, @NonNull TextView label,
      @NonNull PresetOverlayImageView overlayImage, @NonNull CardView card) {
    this.rootView = rootView;
    this.label = label;
    this.overlayImage = overlayImage;
    this.card = card;
  }

  @Override
  @NonNull
  public SquareFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PresetItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false so the layout root comes back, while the parent still
    // provides layout params. The root is attached manually only when asked, and then parent must
    // not be null.
    View root = inflater.inflate(R.layout.preset_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PresetItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.text_view_5;
      // label is filled from the text_view_5 id.
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = R.id.overlay_image;
      PresetOverlayImageView overlayImage = ViewBindings.findChildViewById(rootView, id);
      if (overlayImage == null) {
        break missingId;
      }

      id = R.id.card_view_2;
      CardView card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      // The cast requires a SquareFrameLayout root; all three children were found by this point.
      return new PresetItemBinding((SquareFrameLayout) rootView, label, overlayImage, card);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the image_text_item layout, a LinearLayoutCompat root with a required image child and a
 * required text child. The root comes either from a fresh inflate or from a given view, and bind
 * throws with the resource name of the first child that is missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalnenor.android.R;

public final class ImageTextItemBinding implements ViewBinding {
  private final LinearLayoutCompat root;

  public final ImageView image;

  public final TextView text;

  private ImageTextItemBinding(LinearLayoutCompat root, ImageView image, TextView text) {
    this.root = root;
    this.image = image;
    this.text = text;
  }

  @Override
  public LinearLayoutCompat getRoot() {
    return root;
  }

  public static ImageTextItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ImageTextItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Not attached during inflation, so the returned root is the item view itself. parent, when
    // given, only supplies layout params here.
    View root = inflater.inflate(R.layout.image_text_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ImageTextItemBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      // This id comes from a different generated R class than the imported one, so the lookup uses
      // that class's id value.
      id = com.ironsource.sdk.mediation.R.id.textView;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayoutCompat.
      return new ImageTextItemBinding((LinearLayoutCompat) rootView, image, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Inflates and binds a selectable item. Its RoundedFrameLayout root holds a plain image view and a
 * selection image view, both required, and bind throws naming whichever is missing first.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlevia.multiselection.components.SelectionImageView;
import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.visual.layouts.RoundedFrameLayout;

public final class SelectionItemBinding implements ViewBinding {
  /**
   * Typed as RoundedFrameLayout, so getRoot returns that type directly and bind casts the root to
   * it.
   */
  private final RoundedFrameLayout rootView;

  public final AppCompatImageView imageView;

  public final SelectionImageView selectionImage;

  private SelectionItemBinding(RoundedFrameLayout rootView,
      AppCompatImageView imageView, SelectionImageView selectionImage) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.selectionImage = selectionImage;
  }

  @Override
  public RoundedFrameLayout getRoot() {
    return rootView;
  }

  public static SelectionItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.selection_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SelectionItemBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.overlay_image;
      // imageView is looked up under R.id.overlay_image and selectionImage under R.id.icon_image.
      // Renaming either id in the layout must be mirrored here.
      AppCompatImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.icon_image;
      SelectionImageView selectionImage = ViewBindings.findChildViewById(rootView, id);
      if (selectionImage == null) {
        break missingId;
      }

      return new SelectionItemBinding((RoundedFrameLayout) rootView, imageView, selectionImage);
    }
    // Reached only through a break, with id holding whichever of the two lookups failed first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

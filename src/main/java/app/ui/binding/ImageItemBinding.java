/*
 * Binds an image item whose root is a RoundedFrameLayout, exposing its image, caption and
 * highlight views as final fields. inflate creates the layout from the image item resource and
 * hands the tree to bind. bind looks up the three children in order and, before any instance is
 * built, throws naming the first missing one.
 */
package app.ui.binding;

import com.ixlevia.telmelix.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlevia.telmelix.visual.components.HighlightView;
import com.ixlevia.telmelix.visual.components.ImageTextView;
import com.ixlevia.telmelix.visual.layouts.RoundedFrameLayout;

import app.resources.IdResources;

public final class ImageItemBinding implements ViewBinding {
  @NonNull
  private final RoundedFrameLayout rootView;

  @NonNull
  public final AppCompatImageView imageView;

  @NonNull
  public final ImageTextView captionView;

  @NonNull
  public final HighlightView highlightView;

  private ImageItemBinding(@NonNull RoundedFrameLayout rootView, @NonNull AppCompatImageView imageView,
      @NonNull ImageTextView captionView, @NonNull HighlightView highlightView) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.captionView = captionView;
    this.highlightView = highlightView;
  }

  @Override
  @NonNull
  public RoundedFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root layout params from that parent;
    // whether it is added is left to the attachToParent branch that follows.
    View root = inflater.inflate(R.layout.image_item_ui, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageItemBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so when a null result breaks out of the block the exception
    // can report which view was missing, e.g. caption_view if the image was found but the caption
    // was not.
    int id;
    missingId: {
      id = IdResources.item_image;
      AppCompatImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = IdResources.caption_view;
      ImageTextView captionView = ViewBindings.findChildViewById(rootView, id);
      if (captionView == null) {
        break missingId;
      }

      id = IdResources.highlight_view;
      HighlightView highlightView = ViewBindings.findChildViewById(rootView, id);
      if (highlightView == null) {
        break missingId;
      }

      return new ImageItemBinding((RoundedFrameLayout) rootView, imageView, captionView,
          highlightView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

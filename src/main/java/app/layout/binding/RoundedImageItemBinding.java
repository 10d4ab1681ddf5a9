package app.layout.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.imageview.ShapeableImageView;
import com.ixlevia.telmelix.visual.layouts.RoundedConstraintLayout;

import s4.ViewBinding;
import s4.ViewBindings;
import app.resources.LayoutResources;
import app.resources.ResourceIds;

// ViewBinding разметки с корнем RoundedConstraintLayout
public final class RoundedImageItemBinding implements ViewBinding {

  /**
   * Binding for the rounded image item. The root is private and reachable only through getRoot();
   * image, title and subtitle are all required by bind.
   */
  @NonNull
  private final RoundedConstraintLayout root;

  @NonNull
  public final ShapeableImageView image;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView subtitle;

  private RoundedImageItemBinding(
      @NonNull RoundedConstraintLayout root,
      @NonNull ShapeableImageView image,
      @NonNull TextView title,
      @NonNull TextView subtitle) {
    this.root = root;
    this.image = image;
    this.title = title;
    this.subtitle = subtitle;
  }

  /**
   * Looks up each required child in turn. The first one missing throws with its resource name,
   * e.g. a message ending in ":id/title", so a layout mismatch fails here rather than on first use
   * of the field.
   */
  @NonNull
  public static RoundedImageItemBinding bind(@NonNull View rootView) {
    int imageId = ResourceIds.image;
    ShapeableImageView image = ViewBindings.findChildViewById(rootView, imageId);
    if (image == null) {
      throw new NullPointerException(
              "Missing required view with ID: " + rootView.getResources().getResourceName(imageId));
    }

    int titleId = ResourceIds.title;
    TextView title = ViewBindings.findChildViewById(rootView, titleId);
    if (title == null) {
      throw new NullPointerException(
              "Missing required view with ID: " + rootView.getResources().getResourceName(titleId));
    }

    int subtitleId = ResourceIds.subtitle;
    TextView subtitle = ViewBindings.findChildViewById(rootView, subtitleId);
    if (subtitle == null) {
      throw new NullPointerException(
              "Missing required view with ID: " + rootView.getResources().getResourceName(subtitleId));
    }

    // The root cast runs after all lookups, so a missing child is reported before a root of the
    // wrong type, which throws ClassCastException here.
    return new RoundedImageItemBinding((RoundedConstraintLayout) rootView, image, title, subtitle);
  }

  /**
   * When attachToRoot is true, parent must be non-null, because it is used for addView.
   */
  @NonNull
  public static RoundedImageItemBinding inflate(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent,
      boolean attachToRoot) {
    // Inflating with attachToRoot false makes inflate return the layout's own root instead of
    // parent, which bind needs. Passing parent still lets it supply layout params.
    View root = inflater.inflate(LayoutResources.roundedImageItem, parent, false);
    if (attachToRoot) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  @Override
  public RoundedConstraintLayout getRoot() {
    return root;
  }
}

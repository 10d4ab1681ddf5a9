package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.visual.layouts.RoundedFrameLayout;

/**
 * Holds the root and three required children; every field is non-null once the constructor runs.
 */
public final class RoundedItemBinding2 implements ViewBinding {
  @NonNull
  private final RoundedFrameLayout rootView;

  @NonNull
  public final AppCompatImageView image;

  @NonNull
  public final View overlay;

  @NonNull
  public final TextView label;

  private RoundedItemBinding2(@NonNull RoundedFrameLayout rootView,
      @NonNull AppCompatImageView image, @NonNull View overlay, @NonNull TextView label) {
    this.rootView = rootView;
    this.image = image;
    this.overlay = overlay;
    this.label = label;
  }

  @Override
  @NonNull
  public RoundedFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RoundedItemBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the new root is returned rather than the parent, whose only role
    // here is supplying layout params.
    View root = inflater.inflate(R.layout.rounded_item2, parent, false);
    if (attachToParent) {
      // attachToParent true needs a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RoundedItemBinding2 bind(@NonNull View rootView) {
    // A missing required view breaks out with its id for the error below.
    int id;
    // Lookups run in the order image, overlay, label; the first missing one aborts the block, and
    // later views are not checked.
    missingId: {
      id = R.id.overlay_image;
      AppCompatImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.overlay;
      View overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      id = R.id.label;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      return new RoundedItemBinding2((RoundedFrameLayout) rootView, image, overlay, label);
    }
    // getResourceName throws Resources.NotFoundException if the id is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlevia.telmelix.visual.layouts.RoundedFrameLayout;

/**
 * Typed holder for two AppCompatImageView children under a RoundedFrameLayout root. There is no
 * single-argument inflate.
 */
public final class RoundedImagePairBinding3 implements ViewBinding {
  private final RoundedFrameLayout root;

  public final AppCompatImageView firstImage;

  public final AppCompatImageView secondImage;

  private RoundedImagePairBinding3(RoundedFrameLayout root, AppCompatImageView firstImage,
      AppCompatImageView secondImage) {
    this.root = root;
    this.firstImage = firstImage;
    this.secondImage = secondImage;
  }

  @Override
  public RoundedFrameLayout getRoot() {
    return root;
  }

  public static RoundedImagePairBinding3 inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached so that bind receives the layout root. attachToParent true
    // requires a non-null parent.
    View root = inflater.inflate(2131558894, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static RoundedImagePairBinding3 bind(View rootView) {
    int id;
    missingId: {
      id = 2131362987;
      // Both images are required. id tracks the current lookup, so a failure names the missing
      // one.
      AppCompatImageView firstImage = ViewBindings.findChildViewById(rootView, id);
      if (firstImage == null) {
        break missingId;
      }

      id = 2131363850;
      AppCompatImageView secondImage = ViewBindings.findChildViewById(rootView, id);
      if (secondImage == null) {
        break missingId;
      }

      return new RoundedImagePairBinding3((RoundedFrameLayout) rootView, firstImage, secondImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

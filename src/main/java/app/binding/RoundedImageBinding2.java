/*
 * Inflates or binds rounded_image2, a RoundedFrameLayout root with a single AppCompatImageView
 * child. Both inflate overloads end in bind. bind requires image_view_10 below the root and throws
 * a NullPointerException naming it when it is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.visual.layouts.RoundedFrameLayout;

public final class RoundedImageBinding2 implements ViewBinding {

  private final RoundedFrameLayout rootView;

  public final AppCompatImageView imageView;

  private RoundedImageBinding2(RoundedFrameLayout rootView,
      AppCompatImageView imageView) {
    this.rootView = rootView;
    this.imageView = imageView;
  }

  @Override
  public RoundedFrameLayout getRoot() {
    return rootView;
  }

  public static RoundedImageBinding2 inflate(LayoutInflater inflater) {
    // With a null parent the inflated root gets no layout params from a parent, and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  public static RoundedImageBinding2 inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.rounded_image2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static RoundedImageBinding2 bind(View view) {
    int id;
    missingId: {
      id = R.id.image_view_10;
      AppCompatImageView imageView = ViewBindings.findChildViewById(view, id);
      if (imageView == null) {
        break missingId;
      }

      // The root is cast to RoundedFrameLayout; a root of any other class throws
      // ClassCastException here, after the child check has passed.
      return new RoundedImageBinding2((RoundedFrameLayout) view, imageView);
    }
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

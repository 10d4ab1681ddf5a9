/*
 * Inflates or binds titled_overlay: a RoundedFrameLayout root holding an AppCompatImageView under
 * overlay_image and a TextView under label. bind checks the image before the label and returns a
 * binding only when both exist; otherwise it throws a NullPointerException naming the missing id.
 * inflate inflates detached and hands the root to bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.visual.layouts.RoundedFrameLayout;

public final class TitledOverlayBinding implements ViewBinding {

  private final RoundedFrameLayout rootView;

  public final AppCompatImageView iconView;

  public final TextView labelView;

  private TitledOverlayBinding(RoundedFrameLayout rootView,
      AppCompatImageView iconView, TextView labelView) {
    this.rootView = rootView;
    this.iconView = iconView;
    this.labelView = labelView;
  }

  @Override
  public RoundedFrameLayout getRoot() {
    return rootView;
  }

  public static TitledOverlayBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.titled_overlay, parent, false);
    if (attachToParent) {
      // The root is added before bind runs, so if bind throws, the view stays attached to parent.
      parent.addView(root);
    }
    return bind(root);
  }

  public static TitledOverlayBinding bind(View view) {
    int id;
    missingId: {
      id = R.id.overlay_image;
      AppCompatImageView iconView = ViewBindings.findChildViewById(view, id);
      if (iconView == null) {
        break missingId;
      }

      id = R.id.label;
      TextView labelView = ViewBindings.findChildViewById(view, id);
      if (labelView == null) {
        break missingId;
      }

      return new TitledOverlayBinding((RoundedFrameLayout) view, iconView, labelView);
    }
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Inflates or binds titled_icon, whose RoundedConstraintLayout root holds an icon image and an
 * AppCompatTextView title. inflate creates the view detached, optionally adds it to parent, then
 * calls bind. bind finds the icon under the overlay_image id and the title under title_view, and
 * throws a NullPointerException with the name of the first one missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ironsource.sdk.mediation.R;
import com.ixlevia.telmelix.visual.layouts.RoundedConstraintLayout;

public final class TitledIconBinding implements ViewBinding {

  private final RoundedConstraintLayout rootView;

  public final AppCompatImageView iconView;

  public final AppCompatTextView titleView;

  private TitledIconBinding(RoundedConstraintLayout rootView,
      AppCompatImageView iconView, AppCompatTextView titleView) {
    this.rootView = rootView;
    this.iconView = iconView;
    this.titleView = titleView;
  }

  @Override
  public RoundedConstraintLayout getRoot() {
    return rootView;
  }

  public static TitledIconBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here; when attachToParent is true, addView below attaches the
    // root and parent must be non-null.
    View root = inflater.inflate(R.layout.titled_icon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static TitledIconBinding bind(View view) {
    int id;
    missingId: {
      // The icon is checked first, so its id is the one reported when both children are missing.
      id = R.id.overlay_image;
      AppCompatImageView iconView = ViewBindings.findChildViewById(view, id);
      if (iconView == null) {
        break missingId;
      }

      id = R.id.title_view;
      AppCompatTextView titleView = ViewBindings.findChildViewById(view, id);
      if (titleView == null) {
        break missingId;
      }

      return new TitledIconBinding((RoundedConstraintLayout) view, iconView, titleView);
    }
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

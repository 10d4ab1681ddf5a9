/*
 * Binds a FrameLayout row made of an icon, a title, a subtitle and an action icon. inflate builds
 * the row from R.layout.item_image_text and passes the root to bind. bind looks up each child by
 * ID in a fixed order and throws a NullPointerException naming the first absent one.
 */
package app.ui.binding;

import com.ixlevia.telmelix.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.IdResources;

public final class ItemImageTextBinding implements ViewBinding {
  private final FrameLayout root;

  public final AppCompatImageView icon;

  public final TextView title;

  public final TextView subtitle;

  public final AppCompatImageView actionIcon;

  private ItemImageTextBinding(FrameLayout root, AppCompatImageView icon, TextView title, TextView subtitle,
      AppCompatImageView actionIcon) {
    this.root = root;
    this.icon = icon;
    this.title = title;
    this.subtitle = subtitle;
    this.actionIcon = actionIcon;
  }

  public static ItemImageTextBinding bind(View view) {
    // Order is icon, title, subtitle, actionIcon. For example, a layout lacking only the subtitle
    // reports IdResources.subtitle, and actionIcon is never searched.
    int id = IdResources.icon;
    AppCompatImageView icon = (AppCompatImageView) ViewBindings.findChildViewById(view, id);
    if (icon != null) {
      id = IdResources.title;
      TextView title = (TextView) ViewBindings.findChildViewById(view, id);
      if (title != null) {
        id = IdResources.subtitle;
        TextView subtitle = (TextView) ViewBindings.findChildViewById(view, id);
        if (subtitle != null) {
          id = IdResources.actionIcon;
          AppCompatImageView actionIcon = (AppCompatImageView) ViewBindings.findChildViewById(view, id);
          if (actionIcon != null) {
            return new ItemImageTextBinding((FrameLayout) view, icon, title, subtitle, actionIcon);
          }
        }
      }
    }
    String resourceName = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }

  public static ItemImageTextBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The view is inflated unattached so that bind receives the row's own root. When
    // attachToParent is true, the root is added to parent afterwards, which requires parent to be
    // non-null.
    View root = inflater.inflate(R.layout.item_image_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @Override
  public FrameLayout getRoot() {
    return root;
  }
}

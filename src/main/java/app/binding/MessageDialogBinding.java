/*
 * Binds the views of a message dialog held in a ScrollView: an action button, a close button, an
 * icon, the message text and the title. There is only bind, so the caller inflates the layout and
 * passes its root. All five children are required, and bind throws an exception naming the first
 * one absent.
 */
package app.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalnenor.android.R;

public final class MessageDialogBinding implements ViewBinding {
  /**
   * Typed as ScrollView because bind casts the root to it.
   */
  @NonNull
  private final ScrollView root;

  @NonNull
  public final AppCompatButton button;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final TextView messageView;

  @NonNull
  public final TextView titleView;

  private MessageDialogBinding(@NonNull ScrollView root, @NonNull AppCompatButton button,
      @NonNull ImageButton closeButton, @NonNull ImageView iconView, @NonNull TextView messageView,
      @NonNull TextView titleView) {
    this.root = root;
    this.button = button;
    this.closeButton = closeButton;
    this.iconView = iconView;
    this.messageView = messageView;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return root;
  }

  @NonNull
  public static MessageDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.button;
      AppCompatButton button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.close_button;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      // Looked up by icon_view_2, which differs from the field name, so search the layout by this
      // id.
      id = R.id.icon_view_2;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = R.id.message;
      TextView messageView = ViewBindings.findChildViewById(rootView, id);
      if (messageView == null) {
        break missingId;
      }

      // Likewise looked up by title_view_4 rather than by a name matching the field.
      id = R.id.title_view_4;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ScrollView.
      return new MessageDialogBinding((ScrollView) rootView, button, closeButton, iconView,
          messageView, titleView);
    }
    // Converts the int id to its resource name so the message says which view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Gives typed access to the action button, close button, icon and message text of a layout whose
 * root is a ScrollView. Only bind is offered, so the caller inflates the layout itself and passes
 * in the root. bind checks each child in a fixed order and throws at the first one it cannot find.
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

public final class DialogMessageBinding implements ViewBinding {
  @NonNull
  private final ScrollView root;

  @NonNull
  public final AppCompatButton actionButton;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final TextView messageText;

  private DialogMessageBinding(@NonNull ScrollView root, @NonNull AppCompatButton actionButton,
      @NonNull ImageButton closeButton, @NonNull ImageView iconView,
      @NonNull TextView messageText) {
    this.root = root;
    this.actionButton = actionButton;
    this.closeButton = closeButton;
    this.iconView = iconView;
    this.messageText = messageText;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return root;
  }

  @NonNull
  public static DialogMessageBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so when a lookup breaks out of this block the
    // exception below names exactly the view that was missing.
    missingId: {
      id = R.id.action_button_2;
      // Results are assigned to concrete types; a view of another class under an id throws
      // ClassCastException instead of the missing-view exception.
      AppCompatButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.close_button;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.icon_view_2;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = R.id.message;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      // The root is cast to ScrollView, so binding any other root type throws ClassCastException.
      return new DialogMessageBinding((ScrollView) rootView, actionButton, closeButton, iconView,
          messageText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

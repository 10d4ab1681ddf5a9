/*
 * Holds two vertical subscription buttons and their LinearLayout container. inflate creates the
 * tree and bind finds both buttons, throwing if either is missing. The container and the root are
 * the same object.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.visual.components.subscription.SubscriptionButtonVertical;

public final class SubscriptionButtonsBinding2 implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Not looked up separately: bind sets it to the root view itself.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final SubscriptionButtonVertical firstButton;

  @NonNull
  public final SubscriptionButtonVertical secondButton;

  private SubscriptionButtonsBinding2(@NonNull LinearLayout rootView,
      @NonNull LinearLayout container, @NonNull SubscriptionButtonVertical firstButton,
      @NonNull SubscriptionButtonVertical secondButton) {
    this.rootView = rootView;
    this.container = container;
    this.firstButton = firstButton;
    this.secondButton = secondButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SubscriptionButtonsBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.subscription_buttons2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SubscriptionButtonsBinding2 bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root is cast before any lookup, so a root that is not a LinearLayout throws
      // ClassCastException even when both buttons exist.
      LinearLayout container = (LinearLayout) rootView;

      // The view with ID third_button becomes firstButton; the ID, not the field name, decides
      // which button is bound.
      id = R.id.third_button;
      SubscriptionButtonVertical firstButton = ViewBindings.findChildViewById(rootView, id);
      if (firstButton == null) {
        break missingId;
      }

      id = R.id.second_button_3;
      SubscriptionButtonVertical secondButton = ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      // Root and container both receive the same cast view.
      return new SubscriptionButtonsBinding2((LinearLayout) rootView, container, firstButton,
          secondButton);
    }
    // Names the missing button's resource, for example second_button_3 when only the second lookup
    // fails.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

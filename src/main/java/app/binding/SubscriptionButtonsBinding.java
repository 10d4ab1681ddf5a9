/*
 * Gives typed access to three vertical subscription buttons inside a LinearLayout root. inflate
 * builds the subscription_buttons layout and passes its root to bind. bind requires all three
 * buttons and throws a NullPointerException naming the first missing id. The root is exposed
 * twice, through getRoot and as buttonContainer.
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

public final class SubscriptionButtonsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as rootView.
   */
  @NonNull
  public final LinearLayout buttonContainer;

  @NonNull
  public final SubscriptionButtonVertical firstButton;

  @NonNull
  public final SubscriptionButtonVertical secondButton;

  @NonNull
  public final SubscriptionButtonVertical thirdButton;

  private SubscriptionButtonsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout buttonContainer, @NonNull SubscriptionButtonVertical firstButton,
      @NonNull SubscriptionButtonVertical secondButton,
      @NonNull SubscriptionButtonVertical thirdButton) {
    this.rootView = rootView;
    this.buttonContainer = buttonContainer;
    this.firstButton = firstButton;
    this.secondButton = secondButton;
    this.thirdButton = thirdButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SubscriptionButtonsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the layout root is returned for bind. When attachToParent is true it is
    // added by hand, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.subscription_buttons, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SubscriptionButtonsBinding bind(@NonNull View rootView) {
    // Cast before any lookup, so a root that is not a LinearLayout fails with ClassCastException
    // even if all buttons exist.
    LinearLayout buttonContainer = (LinearLayout) rootView;

    int id;
    missingId: {
      id = R.id.first_button_2;
      SubscriptionButtonVertical firstButton = ViewBindings.findChildViewById(rootView, id);
      if (firstButton == null) {
        break missingId;
      }

      id = R.id.second_button_2;
      SubscriptionButtonVertical secondButton = ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      id = R.id.third_button;
      SubscriptionButtonVertical thirdButton = ViewBindings.findChildViewById(rootView, id);
      if (thirdButton == null) {
        break missingId;
      }

      // This second cast cannot fail, since the first one already succeeded.
      return new SubscriptionButtonsBinding((LinearLayout) rootView, buttonContainer, firstButton,
          secondButton, thirdButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

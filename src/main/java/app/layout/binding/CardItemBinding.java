package app.layout.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.ixlevia.telmelix.visual.layouts.RoundedFrameLayout;

import s4.ViewBinding;
import s4.ViewBindings;
import app.resources.LayoutResources;
import app.resources.ResourceIds;

// ViewBinding разметки с корнем RoundedFrameLayout
public final class CardItemBinding implements ViewBinding {

  /**
   * Binding for the card item. cardView, image and title are all required, and the root is exposed
   * only as a RoundedFrameLayout through getRoot().
   */
  @NonNull
  private final RoundedFrameLayout root;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView title;

  private CardItemBinding(
      @NonNull RoundedFrameLayout root,
      @NonNull CardView cardView,
      @NonNull ImageView image,
      @NonNull TextView title) {
    this.root = root;
    this.cardView = cardView;
    this.image = image;
    this.title = title;
  }

  /**
   * Stops at the first missing child, in the order cardView, image, title. The exception message
   * carries that view's resource name.
   */
  @NonNull
  public static CardItemBinding bind(@NonNull View rootView) {
    int cardId = ResourceIds.cardView;
    CardView cardView = ViewBindings.findChildViewById(rootView, cardId);
    if (cardView == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(cardId));
    }

    // The image field reads the imageView id. Renaming the field does not change which id is
    // looked up.
    int imageId = ResourceIds.imageView;
    ImageView image = ViewBindings.findChildViewById(rootView, imageId);
    if (image == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(imageId));
    }

    int titleId = ResourceIds.title;
    TextView title = ViewBindings.findChildViewById(rootView, titleId);
    if (title == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(titleId));
    }

    // A root that is not a RoundedFrameLayout throws ClassCastException, but only after every
    // child lookup has succeeded.
    return new CardItemBinding((RoundedFrameLayout) rootView, cardView, image, title);
  }

  /**
   * attachToRoot true needs a non-null parent.
   */
  @NonNull
  public static CardItemBinding inflate(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent,
      boolean attachToRoot) {
    // Inflated unattached so the returned view is the layout root itself. Attaching is done by
    // hand just below.
    View root = inflater.inflate(LayoutResources.cardItem, parent, false);
    if (attachToRoot) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  @Override
  public RoundedFrameLayout getRoot() {
    return root;
  }
}

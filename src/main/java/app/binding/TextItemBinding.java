/*
 * Binds an item layout with discount, price-description and value texts, a linear container and a
 * divider view, all under a ConstraintLayout root. inflate creates the layout and calls bind,
 * which looks up the children in order. bind throws a NullPointerException naming the first
 * missing id. innerLayout is not looked up; it is the root itself, so innerLayout and getRoot
 * return the same object.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.ixlevia.telmelix.R;

public final class TextItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView discountTextView;

  @NonNull
  public final LinearLayout linearContainer;

  @NonNull
  public final AppCompatTextView priceDescTextView;

  /**
   * Same object as the root view.
   */
  @NonNull
  public final ConstraintLayout innerLayout;

  @NonNull
  public final AppCompatTextView valueText;

  @NonNull
  public final View viewDivider;

  private TextItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView discountTextView, @NonNull LinearLayout linearContainer,
      @NonNull AppCompatTextView priceDescTextView, @NonNull ConstraintLayout innerLayout,
      @NonNull AppCompatTextView valueText, @NonNull View viewDivider) {
    this.rootView = rootView;
    this.discountTextView = discountTextView;
    this.linearContainer = linearContainer;
    this.priceDescTextView = priceDescTextView;
    this.innerLayout = innerLayout;
    this.valueText = valueText;
    this.viewDivider = viewDivider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TextItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed to inflate only for layout params; attachment happens below.
    View root = inflater.inflate(R.layout.text_item, parent, false);
    // attachToParent true requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TextItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in the order the fields are declared, which decides which id the exception
      // reports when several views are missing.
      id = R.id.discount_text_view;
      AppCompatTextView discountTextView = ViewBindings.findChildViewById(rootView, id);
      if (discountTextView == null) {
        break missingId;
      }

      id = R.id.linear_container_2;
      LinearLayout linearContainer = ViewBindings.findChildViewById(rootView, id);
      if (linearContainer == null) {
        break missingId;
      }

      id = R.id.price_description_text;
      AppCompatTextView priceDescTextView = ViewBindings.findChildViewById(rootView, id);
      if (priceDescTextView == null) {
        break missingId;
      }

      // The root view itself.
      ConstraintLayout innerLayout = (ConstraintLayout) rootView;

      // The root cast for innerLayout runs before this lookup. With a root that is not a
      // ConstraintLayout, bind throws ClassCastException here even if valueText or viewDivider is
      // also missing.
      id = R.id.subtitle_text_2;
      AppCompatTextView valueText = ViewBindings.findChildViewById(rootView, id);
      if (valueText == null) {
        break missingId;
      }

      id = R.id.divider_view_3;
      View viewDivider = ViewBindings.findChildViewById(rootView, id);
      if (viewDivider == null) {
        break missingId;
      }

      // The root is cast a second time here; it is the same object already held as innerLayout.
      return new TextItemBinding((ConstraintLayout) rootView, discountTextView, linearContainer,
          priceDescTextView, innerLayout, valueText, viewDivider);
    }
    // For example, with the three lookups before the cast passing and subtitle_text_2 absent, id
    // is R.id.subtitle_text_2 and its resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

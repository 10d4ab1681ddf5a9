/*
 * Gives typed access to the views of the highlight_overlay layout: a guideline, three image views,
 * a highlight view and a label under a RoundedConstraintLayout root. inflate builds the layout and
 * hands its root to bind, which looks up all six children by id and requires each of them. The
 * first missing one makes bind throw a NullPointerException with its resource name, so callers
 * never see a partly bound overlay.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.visual.components.HighlightView;
import com.ixlevia.telmelix.visual.layouts.RoundedConstraintLayout;

public final class HighlightOverlayBinding implements ViewBinding {
  @NonNull
  private final RoundedConstraintLayout rootView;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final AppCompatImageView firstImage;

  @NonNull
  public final AppCompatImageView secondImage;

  @NonNull
  public final HighlightView highlight;

  @NonNull
  public final AppCompatTextView label;

  @NonNull
  public final AppCompatImageView thirdImage;

  private HighlightOverlayBinding(@NonNull RoundedConstraintLayout rootView,
      @NonNull Guideline guideline, @NonNull AppCompatImageView firstImage,
      @NonNull AppCompatImageView secondImage, @NonNull HighlightView highlight,
      @NonNull AppCompatTextView label, @NonNull AppCompatImageView thirdImage) {
    this.rootView = rootView;
    this.guideline = guideline;
    this.firstImage = firstImage;
    this.secondImage = secondImage;
    this.highlight = highlight;
    this.label = label;
    this.thirdImage = thirdImage;
  }

  @Override
  @NonNull
  public RoundedConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HighlightOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is passed as false so the returned view is the layout root that bind needs.
    // When attachToParent is true the root is added afterwards, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.highlight_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HighlightOverlayBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run guideline, first image, second image, highlight, label, third image. id always
    // holds the id of the lookup that just ran, so a break reports exactly that view.
    missingId: {
      id = R.id.guideline_start;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.first_image_2;
      AppCompatImageView firstImage = ViewBindings.findChildViewById(rootView, id);
      if (firstImage == null) {
        break missingId;
      }

      // secondImage is filled from the overlay_image id, while firstImage uses first_image_2.
      id = R.id.overlay_image;
      AppCompatImageView secondImage = ViewBindings.findChildViewById(rootView, id);
      if (secondImage == null) {
        break missingId;
      }

      id = R.id.highlight;
      HighlightView highlight = ViewBindings.findChildViewById(rootView, id);
      if (highlight == null) {
        break missingId;
      }

      id = R.id.label;
      AppCompatTextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = R.id.third_image;
      AppCompatImageView thirdImage = ViewBindings.findChildViewById(rootView, id);
      if (thirdImage == null) {
        break missingId;
      }

      // The cast requires the root to be a RoundedConstraintLayout. A different root type fails
      // with ClassCastException here, after all lookups have succeeded.
      return new HighlightOverlayBinding((RoundedConstraintLayout) rootView, guideline, firstImage,
          secondImage, highlight, label, thirdImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

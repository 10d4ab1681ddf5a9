/*
 * Binds an already-inflated layout into five typed, non-null fields: an image, a rounded frame, a
 * guideline, a recycler view and a title. bind looks up each child by ID and casts it to its
 * field's type. It creates instances through the private constructor and throws a
 * NullPointerException naming the first ID it cannot find. The fields are set once and not changed
 * afterwards.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;

import com.ironsource.sdk.mediation.R;
import com.ixlevia.telmelix.visual.layouts.RoundedFrameLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ImageRecyclerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds the view found under R.id.image_view, cast to AppCompatImageView.
   */
  @NonNull
  public final AppCompatImageView frameLayout;

  /**
   * Holds the view found under R.id.rounded_frame, cast to RoundedFrameLayout.
   */
  @NonNull
  public final RoundedFrameLayout guideline;

  /**
   * Holds the view found under R.id.guideline, cast to Guideline.
   */
  @NonNull
  public final Guideline imageView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView titleView;

  /**
   * Arguments are taken in field declaration order, so bind must pass the views in that same
   * order.
   */
  private ImageRecyclerBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView frameLayout, @NonNull RoundedFrameLayout guideline,
      @NonNull Guideline imageView, @NonNull RecyclerView recyclerView,
      @NonNull TextView titleView) {
    this.rootView = rootView;
    this.frameLayout = frameLayout;
    this.guideline = guideline;
    this.imageView = imageView;
    this.recyclerView = recyclerView;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageRecyclerBinding bind(@NonNull View rootView) {
    // id holds the ID looked up last, so a missing view can be named in the exception.
    int id;
    // Every lookup is required; a null result breaks out with id still naming that lookup.
    missingId: {
      View view = rootView;
      id = R.id.image_view;
      AppCompatImageView frame_layout = (AppCompatImageView) ViewBindings.findChildViewById(view, id);
      if (frame_layout == null) {
        break missingId;
      }

      id = R.id.rounded_frame;
      RoundedFrameLayout guideline = (RoundedFrameLayout) ViewBindings.findChildViewById(view, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.guideline;
      // A view under this ID that is not a Guideline makes the cast throw ClassCastException
      // instead of the missing-ID exception.
      Guideline image_view = (Guideline) ViewBindings.findChildViewById(view, id);
      if (image_view == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recycler_view = (RecyclerView) ViewBindings.findChildViewById(view, id);
      if (recycler_view == null) {
        break missingId;
      }

      id = R.id.title_view;
      TextView title_view = (TextView) ViewBindings.findChildViewById(view, id);
      if (title_view == null) {
        break missingId;
      }

      return new ImageRecyclerBinding((ConstraintLayout) rootView, frame_layout, guideline,
          image_view, recycler_view, title_view);
    }
    // If the rounded frame and the title were both absent, only R.id.rounded_frame is named, since
    // lookup stops there.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

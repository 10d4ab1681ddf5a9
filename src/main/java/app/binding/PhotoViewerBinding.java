package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.chrisbanes.photoview.PhotoView;
import com.ironsource.sdk.mediation.R;
import com.ixlevia.telmelix.visual.components.ImageTextView;
import com.ixlevia.telmelix.visual.components.TransparentBackgroundView;

/**
 * Binding for the photo viewer layout. Like AppBarToolbarBinding it has no inflate method, so
 * callers pass an already inflated view to bind. All ten views are required.
 */
public final class PhotoViewerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageTextView firstItem;

  @NonNull
  public final ImageTextView secondItem;

  @NonNull
  public final AppCompatImageView imageView;

  @NonNull
  public final ConstraintLayout infoLayout;

  @NonNull
  public final View dividerView;

  @NonNull
  public final PhotoView photoView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ConstraintLayout overlayLayout;

  @NonNull
  public final TransparentBackgroundView transparentBackground;

  private PhotoViewerBinding(@NonNull LinearLayout rootView, @NonNull ImageTextView firstItem,
      @NonNull ImageTextView secondItem, @NonNull AppCompatImageView imageView,
      @NonNull ConstraintLayout infoLayout, @NonNull View dividerView,
      @NonNull PhotoView photoView, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView recyclerView, @NonNull ConstraintLayout overlayLayout,
      @NonNull TransparentBackgroundView transparentBackground) {
    this.rootView = rootView;
    this.firstItem = firstItem;
    this.secondItem = secondItem;
    this.imageView = imageView;
    this.infoLayout = infoLayout;
    this.dividerView = dividerView;
    this.photoView = photoView;
    this.progressBar = progressBar;
    this.recyclerView = recyclerView;
    this.overlayLayout = overlayLayout;
    this.transparentBackground = transparentBackground;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotoViewerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups stop at the first missing view, and only that one is named in the exception.
      // Fixing it may then expose the next missing one.
      id = 2131362644;
      ImageTextView firstItem = ViewBindings.findChildViewById(rootView, id);
      if (firstItem == null) {
        break missingId;
      }

      id = 2131362700;
      ImageTextView secondItem = ViewBindings.findChildViewById(rootView, id);
      if (secondItem == null) {
        break missingId;
      }

      id = 2131362701;
      AppCompatImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = 2131362932;
      ConstraintLayout infoLayout = ViewBindings.findChildViewById(rootView, id);
      if (infoLayout == null) {
        break missingId;
      }

      // Ids are resolved only against this root. These values also appear in
      // RoundedCardItemBinding for its divider and progress bar, and the two do not collide.
      id = 2131363507;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      id = 2131363554;
      PhotoView photoView = ViewBindings.findChildViewById(rootView, id);
      if (photoView == null) {
        break missingId;
      }

      id = 2131363622;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // Taken from the imported R class. It must match the id used in the layout for the list.
      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = 2131363719;
      ConstraintLayout overlayLayout = ViewBindings.findChildViewById(rootView, id);
      if (overlayLayout == null) {
        break missingId;
      }

      id = 2131364249;
      TransparentBackgroundView transparentBackground = ViewBindings.findChildViewById(rootView, id);
      if (transparentBackground == null) {
        break missingId;
      }

      // The root must be a LinearLayout; otherwise the cast throws ClassCastException after every
      // child was found.
      return new PhotoViewerBinding((LinearLayout) rootView, firstItem, secondItem, imageView,
          infoLayout, dividerView, photoView, progressBar, recyclerView, overlayLayout,
          transparentBackground);
    }
    // id holds the first required view not found, in the order of the lookups above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

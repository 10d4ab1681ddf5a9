/*
 * Binds a screen made of a bottom bar and a PhotoView to typed fields, and both are required. bind
 * looks each one up under the given root, casts the root to ConstraintLayout and throws, naming
 * the first ID it did not find. Callers inflate the layout themselves.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.github.chrisbanes.photoview.PhotoView;
import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.visual.components.BottomBar;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PhotoViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BottomBar bottomBar;

  @NonNull
  public final PhotoView photoView;

  private PhotoViewBinding(@NonNull ConstraintLayout rootView, @NonNull BottomBar bottomBar,
      @NonNull PhotoView photoView) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.photoView = photoView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotoViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The lookup order decides which ID the error names: if both views are missing, bottom_bar
      // is reported.
      id = R.id.bottom_bar;
      BottomBar bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.image_view_4;
      PhotoView photoView = ViewBindings.findChildViewById(rootView, id);
      if (photoView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout.
      return new PhotoViewBinding((ConstraintLayout) rootView, bottomBar, photoView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

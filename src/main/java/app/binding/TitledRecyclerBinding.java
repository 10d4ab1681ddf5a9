/*
 * Binds an already-inflated layout with an image, a recycler view and a title into typed, non-null
 * fields. bind looks up the three children by ID and casts each one. It passes them to the private
 * constructor and throws a NullPointerException naming the first ID it cannot find.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.ironsource.sdk.mediation.R;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class TitledRecyclerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds the view found under R.id.close_button, cast to AppCompatImageView.
   */
  @NonNull
  public final AppCompatImageView imageView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final AppCompatTextView titleView;

  private TitledRecyclerBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView imageView, @NonNull RecyclerView recyclerView,
      @NonNull AppCompatTextView titleView) {
    this.rootView = rootView;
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
  public static TitledRecyclerBinding bind(@NonNull View rootView) {
    // id holds the ID looked up last, so a missing view can be named in the exception.
    int id;
    // Every lookup is required; a null result breaks out with id still naming that lookup.
    missingId: {
      View view = rootView;
      id = R.id.close_button;
      AppCompatImageView imageView = (AppCompatImageView) ViewBindings.findChildViewById(view, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recycler_view = (RecyclerView) ViewBindings.findChildViewById(view, id);
      if (recycler_view == null) {
        break missingId;
      }

      id = R.id.title_view;
      AppCompatTextView title_view = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
      if (title_view == null) {
        break missingId;
      }

      return new TitledRecyclerBinding((ConstraintLayout) rootView, imageView, recycler_view,
          title_view);
    }
    // If both the recycler view and the title are absent, only R.id.recycler_view is named, since
    // lookup stops there.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

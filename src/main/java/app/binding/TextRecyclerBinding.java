/*
 * Wraps an already inflated view with a FrameLayout root and binds a title text view and a
 * RecyclerView. The class offers only bind, so callers inflate the layout themselves. bind checks
 * title_view_3 and then recycler_view, and throws a NullPointerException naming the first one
 * absent.
 */
package app.binding;

import androidx.viewbinding.ViewBindings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ironsource.sdk.mediation.R;

import androidx.viewbinding.ViewBinding;

public final class TextRecyclerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final RecyclerView recyclerView;

  private TextRecyclerBinding(@NonNull FrameLayout rootView, @NonNull TextView titleView,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.titleView = titleView;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TextRecyclerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The title is looked up first, so when both children are missing only title_view_3 appears
      // in the message.
      TextView titleView = (TextView) ViewBindings.findChildViewById(rootView, R.id.title_view_3);
      if (titleView == null) {
        id = R.id.title_view_3;
        break missingId;
      }

      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, R.id.recycler_view);
      if (recyclerView == null) {
        id = R.id.recycler_view;
        break missingId;
      }

      // The root cast throws ClassCastException when the view passed in is not a FrameLayout.
      return new TextRecyclerBinding((FrameLayout) rootView, titleView, recyclerView);
    }
    // Reached only through break; the message carries the full resource name of the child that was
    // not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

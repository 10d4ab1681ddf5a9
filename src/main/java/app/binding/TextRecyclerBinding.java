package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ironsource.sdk.mediation.R;

import s4.a_2;

public final class TextRecyclerBinding implements a_2 {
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

  /**
   * Requires a title and a recycler view. A missing one ends binding with a NullPointerException
   * that names it, and the title is checked first.
   */
  @NonNull
  public static TextRecyclerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      TextView titleView = (TextView) s4.b_2.a(rootView, 2131363454);
      if (titleView == null) {
        id = 2131363454;
        break missingId;
      }

      RecyclerView recyclerView = (RecyclerView) s4.b_2.a(rootView, R.id_2.recycler_view);
      if (recyclerView == null) {
        id = R.id_2.recycler_view;
        break missingId;
      }

      // The root must be a FrameLayout, or this cast throws ClassCastException.
      return new TextRecyclerBinding((FrameLayout) rootView, titleView, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

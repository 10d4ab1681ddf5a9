/*
 * Wraps an already inflated view with a ConstraintLayout root and binds two RecyclerViews, a
 * FragmentContainerView and a title text view. The class offers only bind, which checks
 * recycler_view_3, fragment_container, recycler_view and title_view in that order. bind throws a
 * NullPointerException naming the first of these that is absent.
 */
package app.binding;

import androidx.viewbinding.ViewBindings;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;

import com.ironsource.sdk.mediation.R;

import androidx.viewbinding.ViewBinding;

public final class RecyclerFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Bound from recycler_view_3; secondRecyclerView comes from recycler_view, so the two fields
   * never share an id.
   */
  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final FragmentContainerView fragmentContainer;

  @NonNull
  public final RecyclerView secondRecyclerView;

  @NonNull
  public final AppCompatTextView titleView;

  private RecyclerFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView recyclerView, @NonNull FragmentContainerView fragmentContainer,
      @NonNull RecyclerView secondRecyclerView, @NonNull AppCompatTextView titleView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.fragmentContainer = fragmentContainer;
    this.secondRecyclerView = secondRecyclerView;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerFragmentBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup stores its id and breaks out here; the success path returns inside the
    // block, so the trailing throw runs only for a missing child.
    missingId: {
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, R.id.recycler_view_3);
      if (recyclerView == null) {
        id = R.id.recycler_view_3;
        break missingId;
      }

      FragmentContainerView fragmentContainer =
          (FragmentContainerView) ViewBindings.findChildViewById(rootView, R.id.fragment_container);
      if (fragmentContainer == null) {
        id = R.id.fragment_container;
        break missingId;
      }

      // Example: if recycler_view_3 and fragment_container are found but this id is not, id is set
      // to R.id.recycler_view and title_view is never looked up.
      RecyclerView secondRecyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, R.id.recycler_view);
      if (secondRecyclerView == null) {
        id = R.id.recycler_view;
        break missingId;
      }

      // Needs an AppCompatTextView or a subclass; any other view type under title_view fails the
      // cast with ClassCastException.
      AppCompatTextView titleView = (AppCompatTextView) ViewBindings.findChildViewById(rootView, R.id.title_view);
      if (titleView == null) {
        id = R.id.title_view;
        break missingId;
      }

      // The root cast throws ClassCastException if the view is not a ConstraintLayout.
      return new RecyclerFragmentBinding((ConstraintLayout) rootView, recyclerView,
          fragmentContainer, secondRecyclerView, titleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

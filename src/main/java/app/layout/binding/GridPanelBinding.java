package app.layout.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import s4.ViewBinding;
import s4.ViewBindings;
import app.resources.ResourceIds;

// ViewBinding разметки с корнем ConstraintLayout
public final class GridPanelBinding implements ViewBinding {

  /**
   * Binding for the grid panel. It offers only bind, so the caller passes an already inflated
   * root. frameLayout and both recyclers are required.
   */
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final RecyclerView recyclerFirst;

  @NonNull
  public final RecyclerView recyclerSecond;

  private GridPanelBinding(
      @NonNull ConstraintLayout root,
      @NonNull FrameLayout frameLayout,
      @NonNull RecyclerView recyclerFirst,
      @NonNull RecyclerView recyclerSecond) {
    this.root = root;
    this.frameLayout = frameLayout;
    this.recyclerFirst = recyclerFirst;
    this.recyclerSecond = recyclerSecond;
  }

  /**
   * Stops at the first missing child, in the order frameLayout, recyclerMain, recyclerSecondary.
   * The message gives that id's resource name.
   */
  @NonNull
  public static GridPanelBinding bind(@NonNull View rootView) {
    int frameId = ResourceIds.frameLayout;
    FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, frameId);
    if (frameLayout == null) {
      throw new NullPointerException("Missing required view with ID: " +
              rootView.getResources().getResourceName(frameId));
    }

    // The field names and ids differ: recyclerFirst reads recyclerMain and recyclerSecond reads
    // recyclerSecondary.
    int rv1Id = ResourceIds.recyclerMain;
    RecyclerView recyclerFirst = ViewBindings.findChildViewById(rootView, rv1Id);
    if (recyclerFirst == null) {
      throw new NullPointerException("Missing required view with ID: " +
              rootView.getResources().getResourceName(rv1Id));
    }

    int rv2Id = ResourceIds.recyclerSecondary;
    RecyclerView recyclerSecond = ViewBindings.findChildViewById(rootView, rv2Id);
    if (recyclerSecond == null) {
      throw new NullPointerException("Missing required view with ID: " +
              rootView.getResources().getResourceName(rv2Id));
    }

    // The root cast comes last, so a root that is not a ConstraintLayout throws ClassCastException
    // only after all three children were found.
    return new GridPanelBinding(
        (ConstraintLayout) rootView,
        frameLayout,
        recyclerFirst,
        recyclerSecond
    );
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return root;
  }
}

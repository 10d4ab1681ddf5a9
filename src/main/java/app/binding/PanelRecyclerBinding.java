/*
 * Gives typed access to a panel with a bottom bar, a header wrapped in SimpleViewBinding, a
 * content frame, a recycler view, an inner constraint layout, an image-text view and an image
 * view. The caller inflates the layout and passes its root to bind, which looks each child up by
 * id. The barrier and guideline may be absent and stay null. Every other lookup is required, and
 * the first one that fails makes bind throw a NullPointerException with that view's resource name.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ironsource.sdk.mediation.R;
import com.ixlevia.telmelix.visual.components.BottomBar;
import com.ixlevia.telmelix.visual.components.ImageTextView;

public final class PanelRecyclerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BottomBar bottomBar;

  /**
   * Null when the layout has no barrier view, so callers must check before use.
   */
  @Nullable
  public final Barrier barrier;

  @Nullable
  public final Guideline guideline;

  @NonNull
  public final SimpleViewBinding header;

  @NonNull
  public final FrameLayout contentFrame;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final ImageTextView imageText;

  @NonNull
  public final AppCompatImageView imageView;

  private PanelRecyclerBinding(@NonNull ConstraintLayout rootView, @NonNull BottomBar bottomBar,
      @Nullable Barrier barrier, @Nullable Guideline guideline, @NonNull SimpleViewBinding header,
      @NonNull FrameLayout contentFrame, @NonNull RecyclerView recyclerView,
      @NonNull ConstraintLayout contentLayout, @NonNull ImageTextView imageText,
      @NonNull AppCompatImageView imageView) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.barrier = barrier;
    this.guideline = guideline;
    this.header = header;
    this.contentFrame = contentFrame;
    this.recyclerView = recyclerView;
    this.contentLayout = contentLayout;
    this.imageText = imageText;
    this.imageView = imageView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PanelRecyclerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.bottom_bar;
      BottomBar bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      // Optional views; may be absent from this layout
      id = R.id.barrier;
      // No null check: a missing barrier or guideline is kept as null in the binding rather than
      // reported.
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);

      id = R.id.guideline_2;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);

      id = R.id.icon_view;
      // The header view is required, and SimpleViewBinding.bind is only called once it is found.
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      SimpleViewBinding binding_header = SimpleViewBinding.bind(header);

      id = R.id.fragment_container_2;
      // findChildViewById is generic, so a view of the wrong class under this id fails with
      // ClassCastException on assignment rather than returning null.
      FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
      if (contentFrame == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.content_frame;
      // Filled from the content_frame id and held as contentLayout.
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.image_text;
      ImageTextView imageText = ViewBindings.findChildViewById(rootView, id);
      if (imageText == null) {
        break missingId;
      }

      id = R.id.image_view_5;
      AppCompatImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // Requires a ConstraintLayout root; the two optional fields pass through as found, possibly
      // null.
      return new PanelRecyclerBinding((ConstraintLayout) rootView, bottomBar, barrier, guideline,
          binding_header, contentFrame, recyclerView, contentLayout, imageText, imageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the views of a photo screen whose layout comes in variants. The bottom bar, divider,
 * fragment container and photo view are required. The image view, motion layout and guideline are
 * taken only when present. No inflate method exists, so callers inflate the layout themselves and
 * pass its root, which is kept as a plain View of any type.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.FragmentContainerView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.visual.components.BottomBar;
import com.ixlevia.telmelix.visual.components.SafePhotoView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PhotoMotionBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final BottomBar bottomBar;

  /**
   * Null in variants without image_view_6.
   */
  @Nullable
  public final AppCompatImageView imageView;

  @NonNull
  public final View divider;

  @NonNull
  public final FragmentContainerView fragmentContainer;

  /**
   * Null when no view under the root has the motion_layout ID.
   */
  @Nullable
  public final MotionLayout motionLayout;

  @NonNull
  public final SafePhotoView photoView;

  @Nullable
  public final Guideline guideline;

  private PhotoMotionBinding(@NonNull View rootView, @NonNull BottomBar bottomBar,
      @Nullable AppCompatImageView imageView, @NonNull View divider,
      @NonNull FragmentContainerView fragmentContainer, @Nullable MotionLayout motionLayout,
      @NonNull SafePhotoView photoView, @Nullable Guideline guideline) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.imageView = imageView;
    this.divider = divider;
    this.fragmentContainer = fragmentContainer;
    this.motionLayout = motionLayout;
    this.photoView = photoView;
    this.guideline = guideline;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotoMotionBinding bind(@NonNull View rootView) {
    // Holds the ID of the required lookup in progress; optional lookups pass their ID directly, so
    // a break always reports a required view.
    int id;
    missingId: {
      id = R.id.bottom_bar;
      BottomBar bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      // Not present in every layout variant
      AppCompatImageView imageView = ViewBindings.findChildViewById(rootView, R.id.image_view_6);

      id = R.id.divider_2;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.fragment_container_8;
      FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      // The motion layout and guideline lookups never break, whatever they return.
      MotionLayout motionLayout = ViewBindings.findChildViewById(rootView, R.id.motion_layout);

      id = R.id.image_view_4;
      SafePhotoView photoView = ViewBindings.findChildViewById(rootView, id);
      if (photoView == null) {
        break missingId;
      }

      Guideline guideline = ViewBindings.findChildViewById(rootView, R.id.guideline_5);

      return new PhotoMotionBinding(rootView, bottomBar, imageView, divider, fragmentContainer,
          motionLayout, photoView, guideline);
    }
    // Reached only through a break, with id naming the first missing required view in the order
    // checked: bottom bar, divider, container, photo view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

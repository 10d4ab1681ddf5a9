package com.ixlevia.telmelix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.visual.components.BottomBar;
import com.ixlevia.telmelix.visual.components.EditorSelectionView;

/**
 * Binding of the crop screen: the title bar, the selection view over the photo, the list of ratios or templates and
 * the bottom bar.
 */
public final class ActivityCropBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final OperationTitleBarBinding titleBar;

  @NonNull
  public final EditorSelectionView mainImage;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final BottomBar bottomBar;

  private ActivityCropBinding(@NonNull ConstraintLayout rootView, @NonNull OperationTitleBarBinding titleBar, @NonNull EditorSelectionView mainImage, @NonNull RecyclerView recyclerView, @NonNull BottomBar bottomBar) {
    this.rootView = rootView;
    this.titleBar = titleBar;
    this.mainImage = mainImage;
    this.recyclerView = recyclerView;
    this.bottomBar = bottomBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCropBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCropBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_crop, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCropBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.title_bar;
      View titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }
      OperationTitleBarBinding binding_titleBar = OperationTitleBarBinding.bind(titleBar);

      id = R.id.main_image;
      EditorSelectionView mainImage = ViewBindings.findChildViewById(rootView, id);
      if (mainImage == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.bottom_bar;
      BottomBar bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      return new ActivityCropBinding((ConstraintLayout) rootView, binding_titleBar, mainImage, recyclerView, bottomBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

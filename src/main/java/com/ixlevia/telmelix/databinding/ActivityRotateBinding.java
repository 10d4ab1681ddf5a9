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
import com.ixlevia.telmelix.visual.components.EditorRotateView;

/**
 * Binding of the rotate screen: the rotating photo view, the list title, the list of rotations and the bottom bar.
 */
public final class ActivityRotateBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditorRotateView rotateView;

  @NonNull
  public final OperationToolbarBinding listItemBinding;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final BottomBar bottomBar;

  private ActivityRotateBinding(@NonNull ConstraintLayout rootView, @NonNull EditorRotateView rotateView, @NonNull OperationToolbarBinding listItemBinding, @NonNull RecyclerView recyclerView, @NonNull BottomBar bottomBar) {
    this.rootView = rootView;
    this.rotateView = rotateView;
    this.listItemBinding = listItemBinding;
    this.recyclerView = recyclerView;
    this.bottomBar = bottomBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRotateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRotateBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_rotate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRotateBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.rotate_view;
      EditorRotateView rotateView = ViewBindings.findChildViewById(rootView, id);
      if (rotateView == null) {
        break missingId;
      }

      id = R.id.list_item_binding;
      View listItemBinding = ViewBindings.findChildViewById(rootView, id);
      if (listItemBinding == null) {
        break missingId;
      }
      OperationToolbarBinding binding_listItemBinding = OperationToolbarBinding.bind(listItemBinding);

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

      return new ActivityRotateBinding((ConstraintLayout) rootView, rotateView, binding_listItemBinding, recyclerView, bottomBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

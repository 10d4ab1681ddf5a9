package com.ixlevia.telmelix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.visual.components.BigDecorView;
import com.ixlevia.telmelix.visual.components.BottomBar;
import com.ixlevia.telmelix.visual.components.StickersView;

/**
 * Binding of the big decor screen: the photo under the decor, the decor's sticker view, the preview image, the list
 * title, the list of decors and the bottom bar.
 */
public final class ActivityBigDecorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BigDecorView bigDecorView;

  @NonNull
  public final StickersView svgView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final OperationToolbarBinding listPanel;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final BottomBar bottomBar;

  private ActivityBigDecorBinding(@NonNull ConstraintLayout rootView, @NonNull BigDecorView bigDecorView, @NonNull StickersView svgView, @NonNull ImageView imageView, @NonNull OperationToolbarBinding listPanel, @NonNull RecyclerView recyclerView, @NonNull BottomBar bottomBar) {
    this.rootView = rootView;
    this.bigDecorView = bigDecorView;
    this.svgView = svgView;
    this.imageView = imageView;
    this.listPanel = listPanel;
    this.recyclerView = recyclerView;
    this.bottomBar = bottomBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBigDecorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBigDecorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_big_decor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBigDecorBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.big_decor_view;
      BigDecorView bigDecorView = ViewBindings.findChildViewById(rootView, id);
      if (bigDecorView == null) {
        break missingId;
      }

      id = R.id.svg_view;
      StickersView svgView = ViewBindings.findChildViewById(rootView, id);
      if (svgView == null) {
        break missingId;
      }

      id = R.id.image_view;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.list_panel;
      View listPanel = ViewBindings.findChildViewById(rootView, id);
      if (listPanel == null) {
        break missingId;
      }
      OperationToolbarBinding binding_listPanel = OperationToolbarBinding.bind(listPanel);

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

      return new ActivityBigDecorBinding((ConstraintLayout) rootView, bigDecorView, svgView, imageView, binding_listPanel, recyclerView, bottomBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

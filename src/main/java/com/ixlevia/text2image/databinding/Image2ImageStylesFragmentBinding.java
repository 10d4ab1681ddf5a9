package com.ixlevia.text2image.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.visual.components.CustomScrollBar;

public final class Image2ImageStylesFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final Button btnGenerate;

  @NonNull
  public final TextView emptyView;

  @NonNull
  public final CustomScrollBar imageStrengthBar;

  @NonNull
  public final TextView imageStrengthTitle;

  @NonNull
  public final ContentLoadingProgressBar progressBar;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final RecyclerView rvStyles;

  @NonNull
  public final TextView tvStyles;

  private Image2ImageStylesFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull Toolbar toolbar, @NonNull Button btnGenerate, @NonNull TextView emptyView, @NonNull CustomScrollBar imageStrengthBar, @NonNull TextView imageStrengthTitle, @NonNull ContentLoadingProgressBar progressBar, @NonNull ConstraintLayout rootLayout, @NonNull RecyclerView rvStyles, @NonNull TextView tvStyles) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.btnGenerate = btnGenerate;
    this.emptyView = emptyView;
    this.imageStrengthBar = imageStrengthBar;
    this.imageStrengthTitle = imageStrengthTitle;
    this.progressBar = progressBar;
    this.rootLayout = rootLayout;
    this.rvStyles = rvStyles;
    this.tvStyles = tvStyles;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Image2ImageStylesFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Image2ImageStylesFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.image2_image_styles_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Image2ImageStylesFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.btn_generate;
      Button btnGenerate = ViewBindings.findChildViewById(rootView, id);
      if (btnGenerate == null) {
        break missingId;
      }

      id = R.id.empty_view;
      TextView emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.image_strength_bar;
      CustomScrollBar imageStrengthBar = ViewBindings.findChildViewById(rootView, id);
      if (imageStrengthBar == null) {
        break missingId;
      }

      id = R.id.image_strength_title;
      TextView imageStrengthTitle = ViewBindings.findChildViewById(rootView, id);
      if (imageStrengthTitle == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ContentLoadingProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.root_layout;
      ConstraintLayout rootLayout = ViewBindings.findChildViewById(rootView, id);
      if (rootLayout == null) {
        break missingId;
      }

      id = R.id.rv_styles;
      RecyclerView rvStyles = ViewBindings.findChildViewById(rootView, id);
      if (rvStyles == null) {
        break missingId;
      }

      id = R.id.tv_styles;
      TextView tvStyles = ViewBindings.findChildViewById(rootView, id);
      if (tvStyles == null) {
        break missingId;
      }

      return new Image2ImageStylesFragmentBinding((ConstraintLayout) rootView, toolbar, btnGenerate, emptyView, imageStrengthBar, imageStrengthTitle, progressBar, rootLayout, rvStyles, tvStyles);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

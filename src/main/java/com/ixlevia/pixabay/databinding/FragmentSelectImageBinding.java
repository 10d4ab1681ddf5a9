package com.ixlevia.pixabay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.ixlevia.telmelix.R;

public final class FragmentSelectImageBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final View backgroundView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final PixabayErrorViewBinding errorView;

  private FragmentSelectImageBinding(@NonNull FrameLayout rootView, @NonNull View backgroundView, @NonNull RecyclerView recyclerView, @NonNull ProgressBar progressBar, @NonNull PixabayErrorViewBinding errorView) {
    this.rootView = rootView;
    this.backgroundView = backgroundView;
    this.recyclerView = recyclerView;
    this.progressBar = progressBar;
    this.errorView = errorView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSelectImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSelectImageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_select_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSelectImageBinding bind(@NonNull View rootView) {
    View backgroundView = ViewBindings.findChildViewById(rootView, R.id.background_view);
    RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, R.id.recycler_view);
    ProgressBar progressBar = ViewBindings.findChildViewById(rootView, R.id.progress_bar);
    View errorViewView = ViewBindings.findChildViewById(rootView, R.id.error_view);
    if (backgroundView == null || recyclerView == null || progressBar == null || errorViewView == null) {
      throw new NullPointerException("Missing required view in " + rootView.getResources().getResourceName(rootView.getId()));
    }
    PixabayErrorViewBinding errorView = PixabayErrorViewBinding.bind(errorViewView);
    return new FragmentSelectImageBinding((FrameLayout) rootView, backgroundView, recyclerView, progressBar, errorView);
  }
}

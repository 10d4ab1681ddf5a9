package com.ixlevia.pixabay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.ixlevia.telmelix.R;

public final class FragmentAddTagBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final PixabayEmptyStateBinding emptyState;

  private FragmentAddTagBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout container, @NonNull Toolbar toolbar, @NonNull RecyclerView recyclerView, @NonNull ProgressBar progressBar, @NonNull PixabayEmptyStateBinding emptyState) {
    this.rootView = rootView;
    this.container = container;
    this.toolbar = toolbar;
    this.recyclerView = recyclerView;
    this.progressBar = progressBar;
    this.emptyState = emptyState;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAddTagBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAddTagBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_add_tag, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAddTagBinding bind(@NonNull View rootView) {
    LinearLayout container = (LinearLayout) rootView;
    Toolbar toolbar = ViewBindings.findChildViewById(rootView, R.id.toolbar);
    RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, R.id.recycler_view);
    ProgressBar progressBar = ViewBindings.findChildViewById(rootView, R.id.progress_bar);
    View emptyStateView = ViewBindings.findChildViewById(rootView, R.id.empty_state);
    if (toolbar == null || recyclerView == null || progressBar == null || emptyStateView == null) {
      throw new NullPointerException("Missing required view in " + rootView.getResources().getResourceName(rootView.getId()));
    }
    PixabayEmptyStateBinding emptyState = PixabayEmptyStateBinding.bind(emptyStateView);
    return new FragmentAddTagBinding((LinearLayout) rootView, container, toolbar, recyclerView, progressBar, emptyState);
  }
}

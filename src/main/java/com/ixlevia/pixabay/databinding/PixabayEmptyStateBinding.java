package com.ixlevia.pixabay.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.ixlevia.telmelix.R;

public final class PixabayEmptyStateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final Button searchButton;

  private PixabayEmptyStateBinding(@NonNull LinearLayout rootView, @NonNull TextView emptyText, @NonNull Button searchButton) {
    this.rootView = rootView;
    this.emptyText = emptyText;
    this.searchButton = searchButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PixabayEmptyStateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PixabayEmptyStateBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.pixabay_empty_state, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PixabayEmptyStateBinding bind(@NonNull View rootView) {
    TextView emptyText = ViewBindings.findChildViewById(rootView, R.id.empty_text);
    Button searchButton = ViewBindings.findChildViewById(rootView, R.id.search_button);
    if (emptyText == null || searchButton == null) {
      throw new NullPointerException("Missing required view in " + rootView.getResources().getResourceName(rootView.getId()));
    }
    return new PixabayEmptyStateBinding((LinearLayout) rootView, emptyText, searchButton);
  }
}

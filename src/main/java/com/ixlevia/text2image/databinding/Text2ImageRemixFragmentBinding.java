package com.ixlevia.text2image.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.visual.components.CustomScrollBar;

public final class Text2ImageRemixFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final Button button;

  @NonNull
  public final EditText inputField;

  @NonNull
  public final EditText secondInputField;

  @NonNull
  public final ImageView ivClearPrompt;

  @NonNull
  public final ImageView ivClearNegativePrompt;

  @NonNull
  public final ImageView ivRecent;

  @NonNull
  public final ImageView ivRecentNegative;

  @NonNull
  public final RecyclerView rvRecentPrompt;

  @NonNull
  public final RecyclerView rvRecentNegativePrompt;

  @NonNull
  public final CustomScrollBar imageStrengthBar;

  @NonNull
  public final CustomScrollBar scrollBarCfg;

  private Text2ImageRemixFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView iconView, @NonNull Button button, @NonNull EditText inputField, @NonNull EditText secondInputField, @NonNull ImageView ivClearPrompt, @NonNull ImageView ivClearNegativePrompt, @NonNull ImageView ivRecent, @NonNull ImageView ivRecentNegative, @NonNull RecyclerView rvRecentPrompt, @NonNull RecyclerView rvRecentNegativePrompt, @NonNull CustomScrollBar imageStrengthBar, @NonNull CustomScrollBar scrollBarCfg) {
    this.rootView = rootView;
    this.iconView = iconView;
    this.button = button;
    this.inputField = inputField;
    this.secondInputField = secondInputField;
    this.ivClearPrompt = ivClearPrompt;
    this.ivClearNegativePrompt = ivClearNegativePrompt;
    this.ivRecent = ivRecent;
    this.ivRecentNegative = ivRecentNegative;
    this.rvRecentPrompt = rvRecentPrompt;
    this.rvRecentNegativePrompt = rvRecentNegativePrompt;
    this.imageStrengthBar = imageStrengthBar;
    this.scrollBarCfg = scrollBarCfg;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Text2ImageRemixFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Text2ImageRemixFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.text2_image_remix_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Text2ImageRemixFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.icon_view;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = R.id.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.input_field;
      EditText inputField = ViewBindings.findChildViewById(rootView, id);
      if (inputField == null) {
        break missingId;
      }

      id = R.id.second_input_field;
      EditText secondInputField = ViewBindings.findChildViewById(rootView, id);
      if (secondInputField == null) {
        break missingId;
      }

      id = R.id.iv_clear_prompt;
      ImageView ivClearPrompt = ViewBindings.findChildViewById(rootView, id);
      if (ivClearPrompt == null) {
        break missingId;
      }

      id = R.id.iv_clear_negative_prompt;
      ImageView ivClearNegativePrompt = ViewBindings.findChildViewById(rootView, id);
      if (ivClearNegativePrompt == null) {
        break missingId;
      }

      id = R.id.iv_recent;
      ImageView ivRecent = ViewBindings.findChildViewById(rootView, id);
      if (ivRecent == null) {
        break missingId;
      }

      id = R.id.iv_recent_negative;
      ImageView ivRecentNegative = ViewBindings.findChildViewById(rootView, id);
      if (ivRecentNegative == null) {
        break missingId;
      }

      id = R.id.rv_recent_prompt;
      RecyclerView rvRecentPrompt = ViewBindings.findChildViewById(rootView, id);
      if (rvRecentPrompt == null) {
        break missingId;
      }

      id = R.id.rv_recent_negative_prompt;
      RecyclerView rvRecentNegativePrompt = ViewBindings.findChildViewById(rootView, id);
      if (rvRecentNegativePrompt == null) {
        break missingId;
      }

      id = R.id.image_strength_bar;
      CustomScrollBar imageStrengthBar = ViewBindings.findChildViewById(rootView, id);
      if (imageStrengthBar == null) {
        break missingId;
      }

      id = R.id.scroll_bar_cfg;
      CustomScrollBar scrollBarCfg = ViewBindings.findChildViewById(rootView, id);
      if (scrollBarCfg == null) {
        break missingId;
      }

      return new Text2ImageRemixFragmentBinding((ConstraintLayout) rootView, iconView, button, inputField, secondInputField, ivClearPrompt, ivClearNegativePrompt, ivRecent, ivRecentNegative, rvRecentPrompt, rvRecentNegativePrompt, imageStrengthBar, scrollBarCfg);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

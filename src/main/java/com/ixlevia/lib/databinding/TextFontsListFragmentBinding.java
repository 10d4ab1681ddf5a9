package com.ixlevia.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.ixlevia.telmelix.R;

public final class TextFontsListFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView apply;

  @NonNull
  public final ImageView customFont;

  @NonNull
  public final ImageView downloadFonts;

  @NonNull
  public final ImageView favorite;

  @NonNull
  public final ConstraintLayout fontConstr;

  @NonNull
  public final RecyclerView fontStories;

  @NonNull
  public final View highlightView;

  @NonNull
  public final ImageView remove;

  @NonNull
  public final LinearLayout showFrontPackControl;

  private TextFontsListFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView apply,
      @NonNull ImageView customFont, @NonNull ImageView downloadFonts, @NonNull ImageView favorite,
      @NonNull ConstraintLayout fontConstr, @NonNull RecyclerView fontStories,
      @NonNull View highlightView, @NonNull ImageView remove,
      @NonNull LinearLayout showFrontPackControl) {
    this.rootView = rootView;
    this.apply = apply;
    this.customFont = customFont;
    this.downloadFonts = downloadFonts;
    this.favorite = favorite;
    this.fontConstr = fontConstr;
    this.fontStories = fontStories;
    this.highlightView = highlightView;
    this.remove = remove;
    this.showFrontPackControl = showFrontPackControl;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TextFontsListFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TextFontsListFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.text_fonts_list_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TextFontsListFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.apply;
      ImageView apply = ViewBindings.findChildViewById(rootView, id);
      if (apply == null) {
        break missingId;
      }

      id = R.id.custom_font;
      ImageView customFont = ViewBindings.findChildViewById(rootView, id);
      if (customFont == null) {
        break missingId;
      }

      id = R.id.download_fonts;
      ImageView downloadFonts = ViewBindings.findChildViewById(rootView, id);
      if (downloadFonts == null) {
        break missingId;
      }

      id = R.id.favorite;
      ImageView favorite = ViewBindings.findChildViewById(rootView, id);
      if (favorite == null) {
        break missingId;
      }

      ConstraintLayout fontConstr = (ConstraintLayout) rootView;

      id = R.id.font_stories;
      RecyclerView fontStories = ViewBindings.findChildViewById(rootView, id);
      if (fontStories == null) {
        break missingId;
      }

      id = R.id.highlight_view;
      View highlightView = ViewBindings.findChildViewById(rootView, id);
      if (highlightView == null) {
        break missingId;
      }

      id = R.id.remove;
      ImageView remove = ViewBindings.findChildViewById(rootView, id);
      if (remove == null) {
        break missingId;
      }

      id = R.id.show_front_pack_control;
      LinearLayout showFrontPackControl = ViewBindings.findChildViewById(rootView, id);
      if (showFrontPackControl == null) {
        break missingId;
      }

      return new TextFontsListFragmentBinding((ConstraintLayout) rootView, apply, customFont,
          downloadFonts, favorite, fontConstr, fontStories, highlightView, remove,
          showFrontPackControl);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

package com.ixlevia.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.visual.components.CustomScrollBar;

public final class GradientDialogEditBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ImageView gradientPreview;

  @NonNull
  public final CustomScrollBar scrollBar;

  @NonNull
  public final EditText inputField;

  @NonNull
  public final TextView firstButton;

  @NonNull
  public final TextView secondButton;

  @NonNull
  public final TextView thirdButton;

  @NonNull
  public final TextView fourthButton;

  @NonNull
  public final TextView fifthButton;

  @NonNull
  public final TextView sixthButton;

  @NonNull
  public final TextView seventhButton;

  @NonNull
  public final TextView eighthButton;

  @NonNull
  public final Button submitButton;

  private GradientDialogEditBinding(@NonNull LinearLayout rootView, @NonNull Toolbar toolbar, @NonNull ImageView gradientPreview, @NonNull CustomScrollBar scrollBar, @NonNull EditText inputField, @NonNull TextView firstButton, @NonNull TextView secondButton, @NonNull TextView thirdButton, @NonNull TextView fourthButton, @NonNull TextView fifthButton, @NonNull TextView sixthButton, @NonNull TextView seventhButton, @NonNull TextView eighthButton, @NonNull Button submitButton) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.gradientPreview = gradientPreview;
    this.scrollBar = scrollBar;
    this.inputField = inputField;
    this.firstButton = firstButton;
    this.secondButton = secondButton;
    this.thirdButton = thirdButton;
    this.fourthButton = fourthButton;
    this.fifthButton = fifthButton;
    this.sixthButton = sixthButton;
    this.seventhButton = seventhButton;
    this.eighthButton = eighthButton;
    this.submitButton = submitButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GradientDialogEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GradientDialogEditBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.gradient_dialog_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GradientDialogEditBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.gradient_preview;
      ImageView gradientPreview = ViewBindings.findChildViewById(rootView, id);
      if (gradientPreview == null) {
        break missingId;
      }

      id = R.id.scroll_bar;
      CustomScrollBar scrollBar = ViewBindings.findChildViewById(rootView, id);
      if (scrollBar == null) {
        break missingId;
      }

      id = R.id.input_field;
      EditText inputField = ViewBindings.findChildViewById(rootView, id);
      if (inputField == null) {
        break missingId;
      }

      id = R.id.angleBtn0;
      TextView firstButton = ViewBindings.findChildViewById(rootView, id);
      if (firstButton == null) {
        break missingId;
      }

      id = R.id.angleBtn45;
      TextView secondButton = ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      id = R.id.angleBtn90;
      TextView thirdButton = ViewBindings.findChildViewById(rootView, id);
      if (thirdButton == null) {
        break missingId;
      }

      id = R.id.angleBtn135;
      TextView fourthButton = ViewBindings.findChildViewById(rootView, id);
      if (fourthButton == null) {
        break missingId;
      }

      id = R.id.angleBtn180;
      TextView fifthButton = ViewBindings.findChildViewById(rootView, id);
      if (fifthButton == null) {
        break missingId;
      }

      id = R.id.angleBtn225;
      TextView sixthButton = ViewBindings.findChildViewById(rootView, id);
      if (sixthButton == null) {
        break missingId;
      }

      id = R.id.angleBtn270;
      TextView seventhButton = ViewBindings.findChildViewById(rootView, id);
      if (seventhButton == null) {
        break missingId;
      }

      id = R.id.angleBtn315;
      TextView eighthButton = ViewBindings.findChildViewById(rootView, id);
      if (eighthButton == null) {
        break missingId;
      }

      id = R.id.submit_button;
      Button submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      return new GradientDialogEditBinding((LinearLayout) rootView, toolbar, gradientPreview, scrollBar, inputField, firstButton, secondButton, thirdButton, fourthButton, fifthButton, sixthButton, seventhButton, eighthButton, submitButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

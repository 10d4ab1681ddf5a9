/*
 * Holds typed references for a ConstraintLayout screen with an app bar, two constraint barriers, a
 * bottom bar, a fragment container, a spinner, two text inputs with their labels, a texture view,
 * a toolbar and a further label. Only bind is offered, so the tree must be inflated before it is
 * called. bind walks the ids in a fixed order. Every view except barrier_bottom is required, and
 * the first required view not found ends binding with a NullPointerException naming its id.
 * barrier_bottom is looked up but never checked, so that field is null whenever the layout lacks
 * it.
 */
package app.binding;

import com.ixlevia.telmelix.R;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.ixlevia.telmelix.visual.components.BottomBar;
import com.ixlevia.telmelix.visual.components.SpinnerWithOpenListener;
import com.ixlevia.telmelix.visual.components.texturetransform.TextureTransformObjectView;

public final class TextureTransformBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final Barrier barrierTop;

  /**
   * Null when the layout has no barrier_bottom, so callers must check it before use.
   */
  @Nullable
  public final Barrier barrierBottom;

  @NonNull
  public final BottomBar bottomBar;

  @NonNull
  public final FragmentContainerView fragmentContainer;

  @NonNull
  public final SpinnerWithOpenListener spinner;

  /**
   * Bound from textInputWidth. label1 and label2 come from labelWidth and labelHeight, and
   * textInput2 comes from textInputHeight.
   */
  @NonNull
  public final EditText textInput1;

  @NonNull
  public final TextView label1;

  @NonNull
  public final TextView label2;

  @NonNull
  public final EditText textInput2;

  @NonNull
  public final TextureTransformObjectView textureView;

  /**
   * Bound from the toolbar_2 id.
   */
  @NonNull
  public final Toolbar toolbar;

  /**
   * Bound from the txtGrid id.
   */
  @NonNull
  public final TextView label3;

  private TextureTransformBinding(@NonNull ConstraintLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull Barrier barrierTop, @Nullable Barrier barrierBottom, @NonNull BottomBar bottomBar,
      @NonNull FragmentContainerView fragmentContainer, @NonNull SpinnerWithOpenListener spinner,
      @NonNull EditText textInput1, @NonNull TextView label1, @NonNull TextView label2,
      @NonNull EditText textInput2, @NonNull TextureTransformObjectView textureView,
      @NonNull Toolbar toolbar, @NonNull TextView label3) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.barrierTop = barrierTop;
    this.barrierBottom = barrierBottom;
    this.bottomBar = bottomBar;
    this.fragmentContainer = fragmentContainer;
    this.spinner = spinner;
    this.textInput1 = textInput1;
    this.label1 = label1;
    this.label2 = label2;
    this.textInput2 = textInput2;
    this.textureView = textureView;
    this.toolbar = toolbar;
    this.label3 = label3;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TextureTransformBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.app_bar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.barrier_top;
      Barrier barrierTop = ViewBindings.findChildViewById(rootView, id);
      if (barrierTop == null) {
        break missingId;
      }

      // No null check follows, so a missing barrier_bottom does not abort binding. Its id is
      // overwritten by bottom_bar_3 on the next line before any break can report it.
      id = R.id.barrier_bottom;
      Barrier barrierBottom = ViewBindings.findChildViewById(rootView, id);

      id = R.id.bottom_bar_3;
      BottomBar bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      // The bottom bar and fragment container use the suffixed ids bottom_bar_3 and
      // fragment_container_9, so the layout must define those exact ids.
      id = R.id.fragment_container_9;
      FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.spinner;
      SpinnerWithOpenListener spinner = ViewBindings.findChildViewById(rootView, id);
      if (spinner == null) {
        break missingId;
      }

      // The width input is checked before its label, and the height label before the height input.
      // So if both width views are missing, the error names textInputWidth.
      id = R.id.textInputWidth;
      EditText textInput1 = ViewBindings.findChildViewById(rootView, id);
      if (textInput1 == null) {
        break missingId;
      }

      id = R.id.labelWidth;
      TextView label1 = ViewBindings.findChildViewById(rootView, id);
      if (label1 == null) {
        break missingId;
      }

      id = R.id.labelHeight;
      TextView label2 = ViewBindings.findChildViewById(rootView, id);
      if (label2 == null) {
        break missingId;
      }

      id = R.id.textInputHeight;
      EditText textInput2 = ViewBindings.findChildViewById(rootView, id);
      if (textInput2 == null) {
        break missingId;
      }

      // Example: if every earlier view exists but texture_view does not, the break leaves id at
      // R.id.texture_view, and toolbar_2 and txtGrid are never looked up.
      id = R.id.texture_view;
      TextureTransformObjectView textureView = ViewBindings.findChildViewById(rootView, id);
      if (textureView == null) {
        break missingId;
      }

      id = R.id.toolbar_2;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.txtGrid;
      TextView label3 = ViewBindings.findChildViewById(rootView, id);
      if (label3 == null) {
        break missingId;
      }

      // Every required child was found by this point. The root cast is the last step, so a root
      // that is not a ConstraintLayout throws ClassCastException here.
      return new TextureTransformBinding((ConstraintLayout) rootView, appBar, barrierTop,
          barrierBottom, bottomBar, fragmentContainer, spinner, textInput1, label1, label2,
          textInput2, textureView, toolbar, label3);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

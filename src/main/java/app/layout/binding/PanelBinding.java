package app.layout.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.telmelix.visual.components.CustomScrollBar;

import s4.ViewBinding;
import s4.ViewBindings;
import app.resources.ResourceIds;

// ViewBinding разметки с корнем ConstraintLayout
public final class PanelBinding implements ViewBinding {

  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final Barrier barrier; // id = barrier

  @NonNull
  public final AppCompatButton button; // id = button

  @NonNull
  public final AppCompatEditText inputField; // id = inputField

  @NonNull
  public final AppCompatEditText secondInputField; // id = secondInputField

  @NonNull
  public final Guideline guideline; // id = guideline

  @NonNull
  public final ImageView iconView; // id = iconView

  @NonNull
  public final CustomScrollBar scrollBar; // id = customScrollBar

  @NonNull
  public final TextView textFirst; // id = textLabel

  @NonNull
  public final AppCompatImageView iconFirst; // id = iconFirst

  @NonNull
  public final AppCompatImageView iconSecond; // id = iconSecond

  @NonNull
  public final AppCompatImageView iconThird; // id = iconFourth

  @NonNull
  public final AppCompatImageView iconFourth; // id = iconFifth

  @NonNull
  public final RecyclerView recyclerFirst; // id = recyclerFourth

  @NonNull
  public final RecyclerView recyclerSecond; // id = recyclerFifth

  @NonNull
  public final CustomScrollBar scrollBarSecond; // id = scrollBar

  @NonNull
  public final TextView textSecond; // id = textSecond

  @NonNull
  public final TextView textThird; // id = textThird

  @NonNull
  public final TextView textFourth; // id = textSixth

  /**
   * The parameter order must match the call in bind. scrollBar and scrollBarSecond are both
   * CustomScrollBar, and the four AppCompatImageView icons share a type, so swapping any of them
   * compiles silently.
   */
  private PanelBinding(
      @NonNull ConstraintLayout root,
      @NonNull Barrier barrier,
      @NonNull AppCompatButton button,
      @NonNull AppCompatEditText inputField,
      @NonNull AppCompatEditText secondInputField,
      @NonNull Guideline guideline,
      @NonNull ImageView iconView,
      @NonNull CustomScrollBar scrollBar,
      @NonNull TextView textFirst,
      @NonNull AppCompatImageView iconFirst,
      @NonNull AppCompatImageView iconSecond,
      @NonNull AppCompatImageView iconThird,
      @NonNull AppCompatImageView iconFourth,
      @NonNull RecyclerView recyclerFirst,
      @NonNull RecyclerView recyclerSecond,
      @NonNull CustomScrollBar scrollBarSecond,
      @NonNull TextView textSecond,
      @NonNull TextView textThird,
      @NonNull TextView textFourth) {
    this.root = root;
    this.barrier = barrier;
    this.button = button;
    this.inputField = inputField;
    this.secondInputField = secondInputField;
    this.guideline = guideline;
    this.iconView = iconView;
    this.scrollBar = scrollBar;
    this.textFirst = textFirst;
    this.iconFirst = iconFirst;
    this.iconSecond = iconSecond;
    this.iconThird = iconThird;
    this.iconFourth = iconFourth;
    this.recyclerFirst = recyclerFirst;
    this.recyclerSecond = recyclerSecond;
    this.scrollBarSecond = scrollBarSecond;
    this.textSecond = textSecond;
    this.textThird = textThird;
    this.textFourth = textFourth;
  }

  /**
   * Fails on the first missing required view, in the order below. The message names the layout id,
   * which for several fields differs from the field name.
   */
  @NonNull
  public static PanelBinding bind(@NonNull View rootView) {
    Barrier barrier = ViewBindings.findChildViewById(rootView, ResourceIds.barrier);
    AppCompatButton button = ViewBindings.findChildViewById(rootView, ResourceIds.button);
    if (button == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(ResourceIds.button));
    }
    AppCompatEditText inputField = ViewBindings.findChildViewById(rootView, ResourceIds.inputField);
    if (inputField == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(ResourceIds.inputField));
    }
    AppCompatEditText secondInputField = ViewBindings.findChildViewById(rootView, ResourceIds.secondInputField);
    if (secondInputField == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(ResourceIds.secondInputField));
    }
    Guideline guideline = ViewBindings.findChildViewById(rootView, ResourceIds.guideline);

    ImageView iconView = ViewBindings.findChildViewById(rootView, ResourceIds.iconView);
    if (iconView == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(ResourceIds.iconView));
    }

    // scrollBar reads the customScrollBar id, while scrollBarSecond further down reads the
    // scrollBar id. An error naming scrollBar therefore concerns scrollBarSecond.
    CustomScrollBar scrollBar = ViewBindings.findChildViewById(rootView, ResourceIds.customScrollBar);
    if (scrollBar == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(ResourceIds.customScrollBar));
    }

    TextView textFirst = ViewBindings.findChildViewById(rootView, ResourceIds.textLabel);
    if (textFirst == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(ResourceIds.textLabel));
    }

    AppCompatImageView iconFirst = ViewBindings.findChildViewById(rootView, ResourceIds.iconFirst);
    if (iconFirst == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(ResourceIds.iconFirst));
    }
    AppCompatImageView iconSecond = ViewBindings.findChildViewById(rootView, ResourceIds.iconSecond);
    if (iconSecond == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(ResourceIds.iconSecond));
    }
    // From here the names shift. iconThird reads the iconFourth id and iconFourth reads iconFifth,
    // and no iconThird id is looked up at all.
    AppCompatImageView iconThird = ViewBindings.findChildViewById(rootView, ResourceIds.iconFourth);
    if (iconThird == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(ResourceIds.iconFourth));
    }
    AppCompatImageView iconFourth = ViewBindings.findChildViewById(rootView, ResourceIds.iconFifth);
    if (iconFourth == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(ResourceIds.iconFifth));
    }

    // recyclerFirst and recyclerSecond read the recyclerFourth and recyclerFifth ids,
    // respectively.
    RecyclerView recyclerFirst = ViewBindings.findChildViewById(rootView, ResourceIds.recyclerFourth);
    if (recyclerFirst == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(ResourceIds.recyclerFourth));
    }

    RecyclerView recyclerSecond = ViewBindings.findChildViewById(rootView, ResourceIds.recyclerFifth);
    if (recyclerSecond == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(ResourceIds.recyclerFifth));
    }

    CustomScrollBar scrollBarSecond = ViewBindings.findChildViewById(rootView, ResourceIds.scrollBar);
    if (scrollBarSecond == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(ResourceIds.scrollBar));
    }

    TextView textSecond = ViewBindings.findChildViewById(rootView, ResourceIds.textSecond);
    if (textSecond == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(ResourceIds.textSecond));
    }
    TextView textThird = ViewBindings.findChildViewById(rootView, ResourceIds.textThird);
    if (textThird == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(ResourceIds.textThird));
    }
    // textFourth reads the textSixth id. An error about textSixth refers to this field.
    TextView textFourth = ViewBindings.findChildViewById(rootView, ResourceIds.textSixth);
    if (textFourth == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(ResourceIds.textSixth));
    }

    // The arguments are positional and must follow the constructor's order.
    return new PanelBinding(
        (ConstraintLayout) rootView,
        barrier,
        button,
        inputField,
        secondInputField,
        guideline,
        iconView,
        scrollBar,
        textFirst,
        iconFirst,
        iconSecond,
        iconThird,
        iconFourth,
        recyclerFirst,
        recyclerSecond,
        scrollBarSecond,
        textSecond,
        textThird,
        textFourth
    );
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return root;
  }
}

/*
 * Binds a panel layout with a ConstraintLayout root to 18 typed public view fields. bind looks up
 * each id in a fixed order. Only the barrier and guideline are taken without a check; every other
 * missing view stops binding with NullPointerException naming its id. Several field names do not
 * match the ids they are read from, so the lookups in bind, not the field names, show which view
 * each field holds. The built object is immutable and exposes the root through getRoot.
 */
package app.layout.binding;

import com.ixlevia.telmelix.R;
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

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

// ViewBinding разметки с корнем ConstraintLayout
public final class PanelBinding implements ViewBinding {

  /**
   * Returned by getRoot; it is the view given to bind, cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout root;

  /**
   * Looked up without a null check, like guideline.
   */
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

  /**
   * Declared as a plain ImageView, unlike the four AppCompatImageView icons, so any ImageView
   * subclass with this id binds here.
   */
  @NonNull
  public final ImageView iconView; // id = iconView

  /**
   * This scroll bar comes from R.id.custom_scroll_bar. scrollBarSecond comes from R.id.scroll_bar.
   * Both are CustomScrollBar, so the two ids must not be swapped.
   */
  @NonNull
  public final CustomScrollBar scrollBar; // id = customScrollBar

  @NonNull
  public final TextView textFirst; // id = textLabel

  @NonNull
  public final AppCompatImageView iconFirst; // id = iconFirst

  @NonNull
  public final AppCompatImageView iconSecond; // id = iconSecond

  /**
   * iconThird is read from R.id.icon_fourth and iconFourth from R.id.icon_fifth; no field is bound
   * to icon_third.
   */
  @NonNull
  public final AppCompatImageView iconThird; // id = iconFourth

  @NonNull
  public final AppCompatImageView iconFourth; // id = iconFifth

  /**
   * recyclerFirst is read from R.id.recycler_fourth and recyclerSecond from R.id.recycler_fifth.
   */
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

  /**
   * Filled from R.id.text_sixth.
   */
  @NonNull
  public final TextView textFourth; // id = textSixth

  /**
   * Only bind calls this constructor. Several parameters share a type, so arguments of the same
   * type can be swapped without a compile error. The argument order in bind must follow this list.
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
   * The first required view that the search cannot find ends binding. For example, if icon_view
   * and text_label are both absent, the message names icon_view, because its check comes first.
   */
  @NonNull
  public static PanelBinding bind(@NonNull View rootView) {
    // The barrier has no null check, so binding continues without it.
    Barrier barrier = ViewBindings.findChildViewById(rootView, R.id.barrier);
    // Messages use getResourceName, giving the full package:type/entry name of the missing id.
    AppCompatButton button = ViewBindings.findChildViewById(rootView, R.id.button);
    if (button == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.button));
    }
    AppCompatEditText inputField = ViewBindings.findChildViewById(rootView, R.id.input_field);
    if (inputField == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.input_field));
    }
    AppCompatEditText secondInputField = ViewBindings.findChildViewById(rootView, R.id.second_input_field);
    if (secondInputField == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.second_input_field));
    }
    // The guideline, like the barrier, is taken without a check.
    Guideline guideline = ViewBindings.findChildViewById(rootView, R.id.guideline);

    ImageView iconView = ViewBindings.findChildViewById(rootView, R.id.icon_view);
    if (iconView == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.icon_view));
    }

    // custom_scroll_bar is checked here; the separate scroll_bar id is looked up later for
    // scrollBarSecond.
    CustomScrollBar scrollBar = ViewBindings.findChildViewById(rootView, R.id.custom_scroll_bar);
    if (scrollBar == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.custom_scroll_bar));
    }

    // text_label fills the field named textFirst.
    TextView textFirst = ViewBindings.findChildViewById(rootView, R.id.text_label);
    if (textFirst == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.text_label));
    }

    AppCompatImageView iconFirst = ViewBindings.findChildViewById(rootView, R.id.icon_first);
    if (iconFirst == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.icon_first));
    }
    AppCompatImageView iconSecond = ViewBindings.findChildViewById(rootView, R.id.icon_second);
    if (iconSecond == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.icon_second));
    }
    // The lookup and its message both use icon_fourth, so an error names the id actually searched,
    // not the field name.
    AppCompatImageView iconThird = ViewBindings.findChildViewById(rootView, R.id.icon_fourth);
    if (iconThird == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.icon_fourth));
    }
    AppCompatImageView iconFourth = ViewBindings.findChildViewById(rootView, R.id.icon_fifth);
    if (iconFourth == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.icon_fifth));
    }

    // The two recyclers come from the fourth and fifth recycler ids; only those two are bound
    // here.
    RecyclerView recyclerFirst = ViewBindings.findChildViewById(rootView, R.id.recycler_fourth);
    if (recyclerFirst == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.recycler_fourth));
    }

    RecyclerView recyclerSecond = ViewBindings.findChildViewById(rootView, R.id.recycler_fifth);
    if (recyclerSecond == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.recycler_fifth));
    }

    // Second CustomScrollBar, taken from R.id.scroll_bar.
    CustomScrollBar scrollBarSecond = ViewBindings.findChildViewById(rootView, R.id.scroll_bar);
    if (scrollBarSecond == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.scroll_bar));
    }

    TextView textSecond = ViewBindings.findChildViewById(rootView, R.id.text_second);
    if (textSecond == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.text_second));
    }
    TextView textThird = ViewBindings.findChildViewById(rootView, R.id.text_third);
    if (textThird == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.text_third));
    }
    // text_sixth fills textFourth; the message names text_sixth.
    TextView textFourth = ViewBindings.findChildViewById(rootView, R.id.text_sixth);
    if (textFourth == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.text_sixth));
    }

    // The root is cast only after every required lookup passes, so a missing view is reported
    // before a root of the wrong type.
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

  /**
   * Narrows the View return type of ViewBinding to ConstraintLayout.
   */
  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return root;
  }
}

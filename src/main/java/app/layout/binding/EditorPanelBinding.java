package app.layout.binding;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.telmelix.visual.components.CustomScrollBar;

import s4.ViewBinding;
import s4.ViewBindings;
import app.resources.ResourceIds;

// ViewBinding разметки с корнем ConstraintLayout
public final class EditorPanelBinding implements ViewBinding {

  /**
   * Binding for the editor panel, with thirty-four view references on one ConstraintLayout root.
   * The checked lookups in bind fail fast, in the order they appear there.
   */
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final Barrier barrierStart;  // id = barrierStart

  @NonNull
  public final Barrier barrierEnd;    // id = barrierEnd

  @NonNull
  public final Barrier barrierTop;    // id = barrierTop

  @NonNull
  public final Barrier barrierBottom; // id = barrierBottom

  @NonNull
  public final AppCompatButton applyButton;  // id = button

  @NonNull
  public final AppCompatCheckBox checkBox;   // id = checkBox

  @NonNull
  public final Group group;   // id = group

  @NonNull
  public final AppCompatEditText inputField;  // id = inputField

  @NonNull
  public final AppCompatEditText secondInputField; // id = secondInputField

  @NonNull
  public final Guideline startGuideline;  // id = startGuideline

  @NonNull
  public final Guideline endGuideline;    // id = endGuideline

  @NonNull
  public final AppCompatImageView iconFirst;   // id = iconFirst

  @NonNull
  public final AppCompatImageView iconSecond;  // id = iconSecond

  @NonNull
  public final AppCompatImageView iconThird;   // id = iconThird

  @NonNull
  public final AppCompatImageView iconFourth;  // id = iconFourth

  @NonNull
  public final AppCompatImageView iconFifth;   // id = iconFifth

  /**
   * This is the same instance as root; bind does no id lookup for it.
   */
  @NonNull
  public final ConstraintLayout contentLayout; // корневой view

  @NonNull
  public final RecyclerView recyclerFirst;     // id = recyclerFirst

  @NonNull
  public final RecyclerView recyclerSecond;    // id = recyclerSecond

  @NonNull
  public final RecyclerView recyclerThird;     // id = recyclerThird

  @NonNull
  public final RecyclerView recyclerFourth;    // id = recyclerFourth

  @NonNull
  public final RecyclerView recyclerFifth;     // id = recyclerFifth

  @NonNull
  public final RecyclerView recyclerSixth;     // id = recyclerSixth

  @NonNull
  public final CustomScrollBar scrollBar;      // id = scrollBar

  @NonNull
  public final ScrollView scrollView;          // id = scrollView

  @NonNull
  public final AppCompatTextView captionPrimary; // id = captionPrimary

  @NonNull
  public final TextView textFirst;          // id = textFirst

  @NonNull
  public final TextView textSecond;         // id = textSecond

  @NonNull
  public final AppCompatTextView captionSecondary; // id = captionSecondary

  @NonNull
  public final TextView textThird;          // id = textThird

  @NonNull
  public final TextView textFourth;         // id = textFourth

  @NonNull
  public final TextView textFifth;          // id = textFifth

  @NonNull
  public final TextView textSixth;          // id = textSixth

  /**
   * The parameter order must match the argument list in bind exactly. Many neighbours share a type
   * (Barrier, AppCompatImageView, RecyclerView, TextView), so a swap still compiles but binds the
   * wrong view to a field.
   */
  private EditorPanelBinding(
      @NonNull ConstraintLayout root,
      @NonNull Barrier barrierStart,
      @NonNull Barrier barrierEnd,
      @NonNull Barrier barrierTop,
      @NonNull Barrier barrierBottom,
      @NonNull AppCompatButton applyButton,
      @NonNull AppCompatCheckBox checkBox,
      @NonNull Group group,
      @NonNull AppCompatEditText inputField,
      @NonNull AppCompatEditText secondInputField,
      @NonNull Guideline startGuideline,
      @NonNull Guideline endGuideline,
      @NonNull AppCompatImageView iconFirst,
      @NonNull AppCompatImageView iconSecond,
      @NonNull AppCompatImageView iconThird,
      @NonNull AppCompatImageView iconFourth,
      @NonNull AppCompatImageView iconFifth,
      @NonNull ConstraintLayout contentLayout,
      @NonNull RecyclerView recyclerFirst,
      @NonNull RecyclerView recyclerSecond,
      @NonNull RecyclerView recyclerThird,
      @NonNull RecyclerView recyclerFourth,
      @NonNull RecyclerView recyclerFifth,
      @NonNull RecyclerView recyclerSixth,
      @NonNull CustomScrollBar scrollBar,
      @NonNull ScrollView scrollView,
      @NonNull AppCompatTextView captionPrimary,
      @NonNull TextView textFirst,
      @NonNull TextView textSecond,
      @NonNull AppCompatTextView captionSecondary,
      @NonNull TextView textThird,
      @NonNull TextView textFourth,
      @NonNull TextView textFifth,
      @NonNull TextView textSixth) {
    this.root = root;
    this.barrierStart = barrierStart;
    this.barrierEnd = barrierEnd;
    this.barrierTop = barrierTop;
    this.barrierBottom = barrierBottom;
    this.applyButton = applyButton;
    this.checkBox = checkBox;
    this.group = group;
    this.inputField = inputField;
    this.secondInputField = secondInputField;
    this.startGuideline = startGuideline;
    this.endGuideline = endGuideline;
    this.iconFirst = iconFirst;
    this.iconSecond = iconSecond;
    this.iconThird = iconThird;
    this.iconFourth = iconFourth;
    this.iconFifth = iconFifth;
    this.contentLayout = contentLayout;
    this.recyclerFirst = recyclerFirst;
    this.recyclerSecond = recyclerSecond;
    this.recyclerThird = recyclerThird;
    this.recyclerFourth = recyclerFourth;
    this.recyclerFifth = recyclerFifth;
    this.recyclerSixth = recyclerSixth;
    this.scrollBar = scrollBar;
    this.scrollView = scrollView;
    this.captionPrimary = captionPrimary;
    this.textFirst = textFirst;
    this.textSecond = textSecond;
    this.captionSecondary = captionSecondary;
    this.textThird = textThird;
    this.textFourth = textFourth;
    this.textFifth = textFifth;
    this.textSixth = textSixth;
  }

  /**
   * When several required views are missing, only the first one checked is reported. Fixing it may
   * reveal the next on the following run.
   */
  @NonNull
  public static EditorPanelBinding bind(@NonNull View rootView) {
    Barrier barrierStart = ViewBindings.findChildViewById(rootView, ResourceIds.barrierStart);
    Barrier barrierEnd = ViewBindings.findChildViewById(rootView, ResourceIds.barrierEnd);
    Barrier barrierTop = ViewBindings.findChildViewById(rootView, ResourceIds.barrierTop);
    Barrier barrierBottom = ViewBindings.findChildViewById(rootView, ResourceIds.barrierBottom);
    // The apply button is stored under the generic button id. Its field name has no effect on the
    // lookup.
    AppCompatButton applyButton = ViewBindings.findChildViewById(rootView, ResourceIds.button);
    if (applyButton == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(ResourceIds.button));
    }
    AppCompatCheckBox checkBox = ViewBindings.findChildViewById(rootView, ResourceIds.checkBox);
    if (checkBox == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(ResourceIds.checkBox));
    }
    Group group = ViewBindings.findChildViewById(rootView, ResourceIds.group);
    if (group == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(ResourceIds.group));
    }
    AppCompatEditText inputField = ViewBindings.findChildViewById(rootView, ResourceIds.inputField);
    if (inputField == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(ResourceIds.inputField));
    }
    AppCompatEditText secondInputField = ViewBindings.findChildViewById(rootView, ResourceIds.secondInputField);
    if (secondInputField == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(ResourceIds.secondInputField));
    }
    Guideline startGuideline = ViewBindings.findChildViewById(rootView, ResourceIds.startGuideline);
    Guideline endGuideline = ViewBindings.findChildViewById(rootView, ResourceIds.endGuideline);

    AppCompatImageView iconFirst = ViewBindings.findChildViewById(rootView, ResourceIds.iconFirst);
    if (iconFirst == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(ResourceIds.iconFirst));
    }
    AppCompatImageView iconSecond = ViewBindings.findChildViewById(rootView, ResourceIds.iconSecond);
    if (iconSecond == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(ResourceIds.iconSecond));
    }
    AppCompatImageView iconThird = ViewBindings.findChildViewById(rootView, ResourceIds.iconThird);
    AppCompatImageView iconFourth = ViewBindings.findChildViewById(rootView, ResourceIds.iconFourth);
    if (iconFourth == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(ResourceIds.iconFourth));
    }
    AppCompatImageView iconFifth = ViewBindings.findChildViewById(rootView, ResourceIds.iconFifth);
    if (iconFifth == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(ResourceIds.iconFifth));
    }

    // The root is cast here, in the middle of the lookups. A root that is not a ConstraintLayout
    // throws ClassCastException at this point, so missing views further down are not reported in
    // that case.
    ConstraintLayout contentLayout = (ConstraintLayout) rootView;

    // All six recyclers are required, and each failure names its own id.
    RecyclerView recyclerFirst = ViewBindings.findChildViewById(rootView, ResourceIds.recyclerFirst);
    if (recyclerFirst == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(ResourceIds.recyclerFirst));
    }
    RecyclerView recyclerSecond = ViewBindings.findChildViewById(rootView, ResourceIds.recyclerSecond);
    if (recyclerSecond == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(ResourceIds.recyclerSecond));
    }
    RecyclerView recyclerThird = ViewBindings.findChildViewById(rootView, ResourceIds.recyclerThird);
    if (recyclerThird == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(ResourceIds.recyclerThird));
    }
    RecyclerView recyclerFourth = ViewBindings.findChildViewById(rootView, ResourceIds.recyclerFourth);
    if (recyclerFourth == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(ResourceIds.recyclerFourth));
    }
    RecyclerView recyclerFifth = ViewBindings.findChildViewById(rootView, ResourceIds.recyclerFifth);
    if (recyclerFifth == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(ResourceIds.recyclerFifth));
    }
    RecyclerView recyclerSixth = ViewBindings.findChildViewById(rootView, ResourceIds.recyclerSixth);
    if (recyclerSixth == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(ResourceIds.recyclerSixth));
    }

    // The scroll bar is required. It is a CustomScrollBar, distinct from the scrollView looked up
    // next.
    CustomScrollBar scrollBar = ViewBindings.findChildViewById(rootView, ResourceIds.scrollBar);
    if (scrollBar == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(ResourceIds.scrollBar));
    }

    ScrollView scrollView = ViewBindings.findChildViewById(rootView, ResourceIds.scrollView);

    // The two captions are declared as AppCompatTextView, while the numbered texts are plain
    // TextView. Keep these types in step with the layout when editing it.
    AppCompatTextView captionPrimary = ViewBindings.findChildViewById(rootView, ResourceIds.captionPrimary);
    if (captionPrimary == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(ResourceIds.captionPrimary));
    }
    TextView textFirst = ViewBindings.findChildViewById(rootView, ResourceIds.textFirst);
    if (textFirst == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(ResourceIds.textFirst));
    }
    TextView textSecond = ViewBindings.findChildViewById(rootView, ResourceIds.textSecond);
    if (textSecond == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(ResourceIds.textSecond));
    }
    AppCompatTextView captionSecondary = ViewBindings.findChildViewById(rootView, ResourceIds.captionSecondary);
    if (captionSecondary == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(ResourceIds.captionSecondary));
    }
    TextView textThird = ViewBindings.findChildViewById(rootView, ResourceIds.textThird);
    if (textThird == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(ResourceIds.textThird));
    }
    TextView textFourth = ViewBindings.findChildViewById(rootView, ResourceIds.textFourth);
    if (textFourth == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(ResourceIds.textFourth));
    }
    TextView textFifth = ViewBindings.findChildViewById(rootView, ResourceIds.textFifth);
    if (textFifth == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(ResourceIds.textFifth));
    }
    TextView textSixth = ViewBindings.findChildViewById(rootView, ResourceIds.textSixth);
    if (textSixth == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(ResourceIds.textSixth));
    }

    // The arguments are positional. root and contentLayout receive the same view.
    return new EditorPanelBinding(
        (ConstraintLayout) rootView,
        barrierStart,
        barrierEnd,
        barrierTop,
        barrierBottom,
        applyButton,
        checkBox,
        group,
        inputField,
        secondInputField,
        startGuideline,
        endGuideline,
        iconFirst,
        iconSecond,
        iconThird,
        iconFourth,
        iconFifth,
        contentLayout,
        recyclerFirst,
        recyclerSecond,
        recyclerThird,
        recyclerFourth,
        recyclerFifth,
        recyclerSixth,
        scrollBar,
        scrollView,
        captionPrimary,
        textFirst,
        textSecond,
        captionSecondary,
        textThird,
        textFourth,
        textFifth,
        textSixth
    );
  }

  /**
   * Returns the same ConstraintLayout that contentLayout holds.
   */
  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return root;
  }
}

/*
 * Gives typed, final references to the views of an already inflated layout, so callers skip
 * repeated id lookups. The constructor is private and there is no inflate method here, so bind is
 * the only way to get an instance, and the caller must inflate the layout and pass its root. bind
 * looks up every id under that root and leaves optional views null. It gives up at the first
 * required view that is absent and turns the stored id into a resource name for the exception
 * message. One nested panel is wrapped in its own ContainerBinding instead of being kept as a raw
 * view.
 */
package app.binding;

import androidx.viewbinding.ViewBindings;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentContainerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.imageview.ShapeableImageView;

import app.ui.binding.ContainerBinding;
import com.ixlevia.telmelix.R;

public final class AppBarBinding3 implements androidx.viewbinding.ViewBinding {
  @NonNull
  private final View root;

  @Nullable
  public final AppBarLayout appBar;

  @NonNull
  public final ConstraintLayout container;

  @Nullable
  public final ContainerBinding panelTop;

  @Nullable
  public final Guideline guidelineStart;

  @NonNull
  public final TextView titleText;

  @Nullable
  public final CoordinatorLayout coordinator;

  @NonNull
  public final FragmentContainerView fragmentContainer;

  @Nullable
  public final Guideline guidelineEnd;

  @NonNull
  public final ShapeableImageView imageFirst;

  @NonNull
  public final ShapeableImageView imageSecond;

  @NonNull
  public final AppCompatTextView labelFirst;

  @NonNull
  public final AppCompatTextView labelSecond;

  private AppBarBinding3(@NonNull View root, @Nullable AppBarLayout appBar,
      @NonNull ConstraintLayout container, @Nullable ContainerBinding panelTop,
      @Nullable Guideline guidelineStart, @NonNull TextView titleText,
      @Nullable CoordinatorLayout coordinator, @NonNull FragmentContainerView fragmentContainer,
      @Nullable Guideline guidelineEnd, @NonNull ShapeableImageView imageFirst,
      @NonNull ShapeableImageView imageSecond, @NonNull AppCompatTextView labelFirst,
      @NonNull AppCompatTextView labelSecond) {
    this.root = root;
    this.appBar = appBar;
    this.container = container;
    this.panelTop = panelTop;
    this.guidelineStart = guidelineStart;
    this.titleText = titleText;
    this.coordinator = coordinator;
    this.fragmentContainer = fragmentContainer;
    this.guidelineEnd = guidelineEnd;
    this.imageFirst = imageFirst;
    this.imageSecond = imageSecond;
    this.labelFirst = labelFirst;
    this.labelSecond = labelSecond;
  }

  @Override
  @NonNull
  public View getRoot() {
    return root;
  }

  @NonNull
  public static AppBarBinding3 bind(@NonNull View rootView) {
    // A missing required view breaks out of the block with its id.
    int id;
    missingId: {
      // Optional lookups leave id untouched, so a later failure still reports the required view
      // that was actually missing.
      AppBarLayout appBar = (AppBarLayout) ViewBindings.findChildViewById(rootView, R.id.app_bar_2);

      id = R.id.container;
      ConstraintLayout container = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      // Setting id here does no harm: a missing panel does not break out, and the next required
      // lookup overwrites id.
      id = R.id.top_panel1;
      View panelTop = ViewBindings.findChildViewById(rootView, id);
      ContainerBinding binding_panelTop;
      if (panelTop != null) {
        // Wraps the panel view so callers reach its children through panelTop instead of searching
        // the panel themselves.
        binding_panelTop = ContainerBinding.bind(panelTop);
      } else {
        binding_panelTop = null;
      }

      Guideline guidelineStart = (Guideline) ViewBindings.findChildViewById(rootView, R.id.guideline_start);

      id = R.id.title_text;
      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      CoordinatorLayout coordinator = (CoordinatorLayout) ViewBindings.findChildViewById(rootView, R.id.coordinator);

      id = R.id.fragment_container_2;
      FragmentContainerView fragmentContainer = (FragmentContainerView) ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      Guideline guidelineEnd = (Guideline) ViewBindings.findChildViewById(rootView, R.id.guideline_end);

      id = R.id.image_first;
      ShapeableImageView imageFirst = (ShapeableImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageFirst == null) {
        break missingId;
      }

      id = R.id.image_second;
      ShapeableImageView imageSecond = (ShapeableImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageSecond == null) {
        break missingId;
      }

      id = R.id.label_first;
      AppCompatTextView labelFirst = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (labelFirst == null) {
        break missingId;
      }

      id = R.id.label_second;
      AppCompatTextView labelSecond = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (labelSecond == null) {
        break missingId;
      }

      // Reached only when all seven required views were found; the optional ones pass through as
      // they are, possibly null.
      return new AppBarBinding3(rootView, appBar, container, binding_panelTop, guidelineStart,
          titleText, coordinator, fragmentContainer, guidelineEnd, imageFirst, imageSecond,
          labelFirst, labelSecond);
    }
    // Runs only after a break, when id holds the failed lookup: if container and titleText resolve
    // but fragment_container_2 does not, id is R.id.fragment_container_2 and its full resource
    // name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

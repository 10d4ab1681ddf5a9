/*
 * Binds a tool screen's views to typed fields: a bottom bar, a LinearLayoutCompat with five icons,
 * a frame, a recycler view and a left panel, all required. bind checks them in a fixed order and
 * throws, naming the first missing ID. It then uses the root, cast to ConstraintLayout, both as
 * the binding root and as the right panel. Callers inflate the layout themselves.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.visual.components.BottomBar;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ToolsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BottomBar bottomBar;

  @NonNull
  public final AppCompatImageView firstIcon;

  @NonNull
  public final AppCompatImageView fourthIcon;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final ConstraintLayout leftPanel;

  @NonNull
  public final LinearLayoutCompat linearLayout;

  @NonNull
  public final AppCompatImageView fifthIcon;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * The same object as the root returned by getRoot, so changes made through either field affect
   * one view.
   */
  @NonNull
  public final ConstraintLayout rightPanel;

  @NonNull
  public final AppCompatImageView secondIcon;

  @NonNull
  public final AppCompatImageView thirdIcon;

  /**
   * The parameter order differs from the field order. Assignments match by name, so any call must
   * follow this parameter list and not the field list.
   */
  private ToolsBinding(@NonNull ConstraintLayout rootView, @NonNull BottomBar bottomBar,
      @NonNull LinearLayoutCompat linearLayout, @NonNull AppCompatImageView firstIcon,
      @NonNull AppCompatImageView secondIcon, @NonNull AppCompatImageView thirdIcon,
      @NonNull AppCompatImageView fourthIcon, @NonNull AppCompatImageView fifthIcon,
      @NonNull FrameLayout frameLayout, @NonNull RecyclerView recyclerView,
      @NonNull ConstraintLayout leftPanel, @NonNull ConstraintLayout rightPanel) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.firstIcon = firstIcon;
    this.fourthIcon = fourthIcon;
    this.frameLayout = frameLayout;
    this.leftPanel = leftPanel;
    this.linearLayout = linearLayout;
    this.fifthIcon = fifthIcon;
    this.recyclerView = recyclerView;
    this.rightPanel = rightPanel;
    this.secondIcon = secondIcon;
    this.thirdIcon = thirdIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolsBinding bind(@NonNull View rootView) {
    // Tracks which of the ten required IDs is being looked up, so the throw after the block names
    // it.
    int id;
    missingId: {
      id = R.id.bottom_bar;
      BottomBar bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.linear_layout;
      LinearLayoutCompat linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.first_icon;
      AppCompatImageView firstIcon = ViewBindings.findChildViewById(rootView, id);
      if (firstIcon == null) {
        break missingId;
      }

      // This lookup uses second_icon_2. If that ID is renamed in the layout without changing this
      // line, bind throws for it.
      id = R.id.second_icon_2;
      AppCompatImageView secondIcon = ViewBindings.findChildViewById(rootView, id);
      if (secondIcon == null) {
        break missingId;
      }

      id = R.id.third_icon;
      AppCompatImageView thirdIcon = ViewBindings.findChildViewById(rootView, id);
      if (thirdIcon == null) {
        break missingId;
      }

      id = R.id.fourth_icon;
      AppCompatImageView fourthIcon = ViewBindings.findChildViewById(rootView, id);
      if (fourthIcon == null) {
        break missingId;
      }

      id = R.id.fifth_icon;
      AppCompatImageView fifthIcon = ViewBindings.findChildViewById(rootView, id);
      if (fifthIcon == null) {
        break missingId;
      }

      id = R.id.frame_layout_5;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = R.id.recycler_view_5;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.left_panel;
      ConstraintLayout leftPanel = ViewBindings.findChildViewById(rootView, id);
      if (leftPanel == null) {
        break missingId;
      }

      // The root layout itself serves as the right panel
      ConstraintLayout rightPanel = (ConstraintLayout) rootView;

      // Passing rightPanel as the first argument makes the root and rightPanel the same reference.
      return new ToolsBinding(rightPanel, bottomBar, linearLayout, firstIcon,
          secondIcon, thirdIcon, fourthIcon, fifthIcon, frameLayout, recyclerView, leftPanel,
          rightPanel);
    }
    // Only reached through a break, so id always holds one of the ten lookup IDs above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

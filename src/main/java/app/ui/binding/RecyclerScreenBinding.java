/*
 * Binds a screen with a ConstraintLayout root, a button, a check box, a RecyclerView, a bottom
 * panel and a title text. bind looks the children up by id in order and throws with the resource
 * name of the first one missing. The content layout is not looked up at all but taken from the
 * root itself. The binding is built only after every lookup succeeds.
 */
package app.ui.binding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.IdResources;

public final class RecyclerScreenBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton button;

  @NonNull
  public final AppCompatCheckBox checkBox;

  /**
   * Refers to the same object as rootView, so getRoot and contentLayout return one view.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final RelativeLayout bottomPanel;

  @NonNull
  public final TextView titleText;

  private RecyclerScreenBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatButton button,
      @NonNull AppCompatCheckBox checkBox, @NonNull ConstraintLayout contentLayout,
      @NonNull RecyclerView recyclerView, @NonNull RelativeLayout bottomPanel,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.button = button;
    this.checkBox = checkBox;
    this.contentLayout = contentLayout;
    this.recyclerView = recyclerView;
    this.bottomPanel = bottomPanel;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerScreenBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = IdResources.button;
      AppCompatButton button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = IdResources.check_box;
      AppCompatCheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      // Taken from the root rather than found by id, so this step cannot fail through the
      // missing-view path and leaves id unchanged; a root that is not a ConstraintLayout throws
      // ClassCastException here, before the remaining lookups run.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = IdResources.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = IdResources.bottom_panel;
      RelativeLayout bottomPanel = ViewBindings.findChildViewById(rootView, id);
      if (bottomPanel == null) {
        break missingId;
      }

      id = IdResources.screen_title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new RecyclerScreenBinding((ConstraintLayout) rootView, button, checkBox, contentLayout,
          recyclerView, bottomPanel, titleText);
    }
    // id holds the last attempted id; if the bottom panel is missing, the message carries
    // bottom_panel's resource name even though the button, check box and recycler view were found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

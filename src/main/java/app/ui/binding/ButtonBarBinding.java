/*
 * Binds a LinearLayout root holding an icon, three buttons, a bottom bar and a RelativeLayout
 * container, all required. bind finds them one after another by ID and stops at the first absent
 * one, throwing a NullPointerException that names it; otherwise it casts the root and builds the
 * binding. The fields are assigned once and never change.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixlevia.telmelix.visual.components.BottomBar;

import app.resources.IdResources;

public final class ButtonBarBinding implements ViewBinding {
  private final LinearLayout root;

  /**
   * Found under IdResources.barIcon, not a generic icon ID.
   */
  public final ImageView icon;

  public final Button firstButton;

  public final BottomBar bottomBar;

  public final Button secondButton;

  public final Button thirdButton;

  public final RelativeLayout container;

  private ButtonBarBinding(LinearLayout root, ImageView icon, Button firstButton, BottomBar bottomBar,
      Button secondButton, Button thirdButton, RelativeLayout container) {
    this.root = root;
    this.icon = icon;
    this.firstButton = firstButton;
    this.bottomBar = bottomBar;
    this.secondButton = secondButton;
    this.thirdButton = thirdButton;
    this.container = container;
  }

  /**
   * Lookup order is barIcon, firstButton, bottomBar, secondButton, thirdButton, buttonContainer.
   * Each cast assumes the view under that ID has the declared type; a view of a different type
   * throws ClassCastException rather than the missing-view exception.
   */
  public static ButtonBarBinding bind(View view) {
    int id = IdResources.barIcon;
    ImageView icon = (ImageView) ViewBindings.findChildViewById(view, id);
    if (icon != null) {
      id = IdResources.firstButton;
      Button firstButton = (Button) ViewBindings.findChildViewById(view, id);
      if (firstButton != null) {
        id = IdResources.bottomBar;
        BottomBar bottomBar = (BottomBar) ViewBindings.findChildViewById(view, id);
        if (bottomBar != null) {
          id = IdResources.secondButton;
          Button secondButton = (Button) ViewBindings.findChildViewById(view, id);
          if (secondButton != null) {
            id = IdResources.thirdButton;
            Button thirdButton = (Button) ViewBindings.findChildViewById(view, id);
            if (thirdButton != null) {
              id = IdResources.buttonContainer;
              RelativeLayout container = (RelativeLayout) ViewBindings.findChildViewById(view, id);
              if (container != null) {
                // The root is cast to LinearLayout only after all six children are found.
                return new ButtonBarBinding((LinearLayout) view, icon, firstButton,
                    bottomBar, secondButton, thirdButton, container);
              }
            }
          }
        }
      }
    }
    String resourceName = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }

  @Override
  public LinearLayout getRoot() {
    return root;
  }
}

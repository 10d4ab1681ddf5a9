/*
 * A floating action menu: a center button toggles between closed and open, and a vertical inner
 * layout holds ActionsMenuButton rows. open and close flip the expanded flag, swap the background
 * and center icon, then post a delayed show or hide; each post first removes both pending
 * runnables, so only the latest request runs. All buttons are built once in init, but only camera
 * and browse go into the layout at once; remove, belnebex and collage are attached later by their
 * add methods. setOnFabButtonClicked wires each button to close the menu and then call the
 * listener.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.main.OnFabButtonClickListener;

import java.util.ArrayList;
import java.util.List;

public class ActionsMenuView extends LinearLayout {
  /**
   * True from open until close; addButtonAt also reads it to decide whether a newly attached row
   * starts visible or GONE.
   */
  private boolean expanded;

  private ImageView centerButton;

  private LinearLayout actionsLayout;
  private ActionsMenuButton cameraButton;
  private ActionsMenuButton removeButton;
  private ActionsMenuButton browseButton;
  private ActionsMenuButton belnebexButton;
  private ActionsMenuButton collageButton;
  private ActionsMenuButton extraButton;

  private Runnable showButtonsRunnable = new Runnable() {
    @Override
    public void run() {
      showButtons();
    }
  };

  /**
   * Collects the children at run time rather than when close was called, so rows attached in the
   * meantime are hidden too; false keeps them in the layout for the next open.
   */
  private Runnable hideButtonsRunnable = new Runnable() {
    @Override
    public void run() {
      List<ActionsMenuButton> buttons = new ArrayList<>();
      for (int i = 0; i < actionsLayout.getChildCount(); i++) {
        buttons.add((ActionsMenuButton) actionsLayout.getChildAt(i));
      }
      hideButtons(buttons, false);
    }
  };

  public ActionsMenuView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public ActionsMenuView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  /**
   * Builds every button once; only camera and then browse are attached here, in that order, while
   * the others stay detached until an add method attaches them.
   */
  private void createButtons() {
    cameraButton = new ActionsMenuButton(getContext());
    cameraButton.setTextResource(R.string.camera);
    cameraButton.setImageResource(R.drawable.camera);
    addButton(cameraButton);
    removeButton = new ActionsMenuButton(getContext());
    removeButton.setTextResource(R.string.remove);
    removeButton.setImageResource(R.drawable.ic_remove_main_screen);
    browseButton = new ActionsMenuButton(getContext());
    browseButton.setTextResource(R.string.browse);
    browseButton.setImageResource(R.drawable.open);
    addButton(browseButton);
    belnebexButton = new ActionsMenuButton(getContext());
    belnebexButton.setTextResource(R.string.belneBex);
    belnebexButton.setImageResource(R.drawable.belnebex_main_screen);
    collageButton = new ActionsMenuButton(getContext());
    collageButton.setTextResource(R.string.collage);
    collageButton.setImageResource(R.drawable.collage);
  }

  private void addButton(ActionsMenuButton button) {
    addButtonAt(button, actionsLayout.getChildCount());
  }

  /**
   * The parent check makes attaching idempotent: a button already in a layout is left where it is.
   * A new row matches the current state, visible while open and GONE while closed.
   */
  private void addButtonAt(ActionsMenuButton button, int index) {
    if (button.getParent() == null) {
      button.setVisibility(expanded ? VISIBLE : GONE);
      actionsLayout.addView(button, index);
    }
  }

  /**
   * With remove true each button is also detached, which requires that it currently has a parent.
   */
  private void hideButtons(List<ActionsMenuButton> views, boolean remove) {
    int size = views.size();
    for (int i = 0; i < size; i++) {
      ActionsMenuButton button = views.get(i);
      button.setVisibility(GONE);

      if (remove) {
        ViewGroup parent = ((ViewGroup) button.getParent());
        parent.removeView(button);
      }
    }
  }

  /**
   * actionsLayout must be found before createButtons runs, because addButton reads its child
   * count.
   */
  private void init() {
    inflate(getContext(), R.layout.action_menu_layout, this);

    setOrientation(VERTICAL);
    setGravity(Gravity.END | Gravity.BOTTOM);

    centerButton = (ImageView) findViewById(R.id.center_button);
    actionsLayout = (LinearLayout) findViewById(R.id.actions_layout);

    centerButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        toggleMenu();
      }
    });

    createButtons();
  }

  /**
   * Resource id 0 removes the background that setOpenState set.
   */
  private void setClosedState() {
    setBackgroundResource(0);
    centerButton.setImageResource(R.drawable.action_btn);
    hideButtonsDelayed();
  }

  private void setOpenState() {
    setBackgroundResource(R.color.action_layout_background);
    centerButton.setImageResource(R.drawable.action_btn_open);
    showButtonsDelayed();
  }

  /**
   * Rows animate from last to first, so the bottom row pops first; each scales from its center
   * from 0 to full size over 75 ms and keeps the end state through setFillAfter.
   */
  private void showButtons() {
    final int MAX = 75;
    int count = actionsLayout.getChildCount();
    long offset = 0;
    for (int i = count - 1; i >= 0; i--) {
      ActionsMenuButton view = (ActionsMenuButton) actionsLayout.getChildAt(i);
      view.setVisibility(VISIBLE);
      Animation myAnim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
          Animation.RELATIVE_TO_SELF, 0.5f,
          Animation.RELATIVE_TO_SELF, 0.5f);
      myAnim.setDuration(MAX);
      myAnim.setStartOffset(offset);
      myAnim.setFillAfter(true);
      view.startFadeAnimation(myAnim, true);
      // Integer division shrinks each step: with three rows the offsets are 0, then 0 + 75/2 = 37,
      // then 37 + 75/3 = 62 ms.
      offset += MAX / (count - i + 1);
    }
  }


  public void addCollageButton() {
    addButton(collageButton);
  }

  /**
   * Returns only the vertical screen coordinate of the center button.
   */
  public int getCenterButtonTop() {
    int[] coords = new int[2];
    centerButton.getLocationOnScreen(coords);
    return coords[1];
  }

  public int[] getBelnebexLocationOnScreen() {
    int[] coords = new int[2];
    // If belnebexButton is null, the result stays {0, 0}.
    if (belnebexButton != null) {
      belnebexButton.getLocationOnScreen(coords);
    }
    return coords;
  }

  public void addBelnebexButton() {
    addButton(belnebexButton);
  }

  /**
   * Index 0 places the remove row at the top of the list, above rows that are already attached.
   */
  public void addRemoveButton() {
    addButtonAt(removeButton, 0);
  }

  /**
   * The state check stops repeated calls from restarting the hide; the flag is cleared after
   * setClosedState has queued the hide.
   */
  public void close() {
    if (isExpanded()) {
      setClosedState();
      expanded = false;
    }
  }

  public boolean isExpanded() {
    return this.expanded;
  }

  public void open() {
    if (!isExpanded()) {
      setOpenState();
      expanded = true;
    }
  }

  /**
   * Removing both runnables means a close right after an open cancels the still pending show; the
   * hide runs 100 ms later.
   */
  public void hideButtonsDelayed() {
    removeCallbacks(hideButtonsRunnable);
    removeCallbacks(showButtonsRunnable);
    postDelayed(hideButtonsRunnable, 100);
  }

  /**
   * Clearing each row's animation drops any scale kept by setFillAfter, so showButtons restarts
   * every row from scale 0.
   */
  public void showButtonsDelayed() {
    for (int i = actionsLayout.getChildCount() - 1; i >= 0; i--) {
      View view = actionsLayout.getChildAt(i);
      view.clearAnimation();
    }
    removeCallbacks(hideButtonsRunnable);
    removeCallbacks(showButtonsRunnable);
    postDelayed(showButtonsRunnable, 100);
  }

  /**
   * Listeners are set on the button objects, so rows attached later by the add methods already
   * respond. Each tap closes the menu before notifying; camera and browse pass -1.
   */
  public void setOnFabButtonClicked(final OnFabButtonClickListener listener) {
    if (cameraButton != null) {
      cameraButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          close();
          listener.onCameraClick(-1);
        }
      });
    }

    if (collageButton != null) {
      collageButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          close();
          listener.onCollageClick();
        }
      });
    }

    if (browseButton != null) {
      browseButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          close();
          listener.onBrowseClick(-1);
        }
      });
    }

    if (belnebexButton != null) {
      belnebexButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          close();
          listener.onBelnebexClick();
        }
      });
    }

    if (extraButton != null) {
      extraButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          close();
          listener.onExtraClick();
        }
      });
    }

    removeButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        close();
        listener.onRemoveClick();
      }
    });
  }

  /**
   * Reached from the center button's click listener set in init.
   */
  protected void toggleMenu() {
    if (isExpanded()) {
      close();
    } else {
      open();
    }
  }
}

/*
 * Expandable circular menu: a center button toggles a CircleBackgroundView of item buttons using
 * expand and collapse animations. initView builds four items and shows three or four of them,
 * depending on PSApplication.isSecondItemEnabled. setActions wires each item to collapse the menu
 * and then forward the click to an EditorActionListener.
 */
package com.ixlevia.telmelix.visual.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.main.EditorActionListener;

public class CircleMenuView extends RelativeLayout {
    ImageView centerButton;
    CircleBackgroundView background;
    /**
     * Flipped as soon as an animation starts, not when it ends, so a tap during an animation
     * starts the opposite one at once.
     */
    private boolean expanded;

    private CircleMenuItem thirdItem;
    private CircleMenuItem fourthItem;
    private CircleMenuItem secondItem;
    private CircleMenuItem firstItem;

    public CircleMenuView(Context context) {
        super(context);
        initView();
    }

    public CircleMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CircleMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setWillNotDraw(false);
        inflate(getContext(), R.layout.circle_view, this);
        background = (CircleBackgroundView) findViewById(R.id.circle_background);
        centerButton = (ImageView) findViewById(R.id.circle_center_button);
        firstItem = CircleMenuItem.createFirstItem();
        secondItem = CircleMenuItem.createSecondItem();
        thirdItem = CircleMenuItem.createThirdItem();
        fourthItem = CircleMenuItem.createFourthItem();

        // Argument order sets placement: the first goes in the sector nearest the top on the right
        // and the rest follow counterclockwise. When disabled, secondItem is still created and can
        // get an action, but it has no button.
        if (PSApplication.isSecondItemEnabled()) {
            background.setItems(thirdItem, firstItem, secondItem, fourthItem);
        } else {
            background.setItems(thirdItem, firstItem, fourthItem);
        }
        centerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    protected final void toggle() {
        if (expanded) {
            collapse();
        } else {
            expand();
        }
    }

    /**
     * The listener is used only when an item is clicked, so a null one fails at that point.
     */
    public final void setActions(final EditorActionListener listener) {
        if (firstItem != null) {
            firstItem.setAction(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the collapse before forwarding, so the menu is closing whatever the
                    // listener does next.
                    collapse();
                    listener.onFirstItemClick();
                }
            });
        }
        if (secondItem != null) {
            secondItem.setAction(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    collapse();
                    listener.onSecondItemClick();
                }
            });
        }
        if (thirdItem != null) {
            thirdItem.setAction(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    collapse();
                    listener.onThirdItemClick();
                }
            });
        }
        if (fourthItem != null) {
            fourthItem.setAction(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    collapse();
                    listener.onFourthItemClick();
                }
            });
        }
    }

    public final void expand() {
        if (!expanded) {
            Animation expandAnim = AnimationUtils.loadAnimation(getContext(), R.anim.circle_menu_expand);
            expandAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Repeats the visibility set made before startAnimation below. That earlier
                    // call shows a background left INVISIBLE by collapse before its animation
                    // begins.
                    background.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The center icon changes to the reduce image only after expanding finishes;
                    // collapse changes it back as soon as it starts.
                    centerButton.setImageDrawable(getResources().getDrawable(R.drawable.button_circular_reduce));
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            background.setVisibility(VISIBLE);
            background.startAnimation(expandAnim);
            expanded = true;
        }
    }

    public final void collapse() {
        if (expanded) {
            Animation collapseAnim = AnimationUtils.loadAnimation(getContext(), R.anim.circle_menu_collapse);
            collapseAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    centerButton.setImageDrawable(getResources().getDrawable(R.drawable.button_circular_enlarge));
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hidden only when the collapse animation ends, so the shrinking can be seen.
                    background.setVisibility(INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            background.startAnimation(collapseAnim);
            expanded = false;
        }
    }

    public final boolean isExpanded() {
        return expanded;
    }
}

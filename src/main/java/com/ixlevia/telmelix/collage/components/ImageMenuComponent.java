/*
 * A floating strip of round icon buttons inside a scroll view, stacked vertically in landscape and
 * laid out horizontally otherwise. Callers add items with addMenuItem, each starting invisible.
 * hideMenuItems hides them and, after a short delay, runs showAnimation to fade and slide them in.
 * showAt and hideAt only move the strip and record a flag; they do not change what is drawn.
 */
package com.ixlevia.telmelix.collage.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.utils.DeviceUtils;
import com.ixlevia.telmelix.utils.ResourceUtils;
import com.ixlevia.telmelix.visual.components.HighlightView;

import java.util.Vector;

public class ImageMenuComponent extends FrameLayout {
    
    private Context context;
    private Vector<HighlightView> menuItems;
    private RelativeLayout menuContainer;
    /**
     * Intrinsic width of the edit icon. It sets the slide-in distance and is read by callers when
     * positioning the menu. It differs from the menu_icon_size used for each button's layout.
     */
    private int iconSize;
    /**
     * Set by showAt and cleared by hideAt, independently of the view's real visibility.
     */
    private boolean visibleFlag = true;
    
    public ImageMenuComponent(Context context) {
        super(context);
        this.context = context;
        initViews();
    }
    
    public ImageMenuComponent(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;
        initViews();
    }    
    
    public ImageMenuComponent(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        this.context = context;
        initViews();
    }
    
    /**
     * Picks a vertical scroller in landscape and a horizontal one otherwise. Only the horizontal
     * scroller gets bottom padding.
     */
    private void initViews() {
        iconSize = getResources().getDrawable(R.drawable.ic_edit_white).getIntrinsicWidth();
        menuItems = new Vector<HighlightView>();
        
        View parent;        
        if (PSApplication.isLandscape()) {
            parent = new ScrollView(context);
        } else {
            parent = new HorizontalScrollView(context);
        }
        
        if (!PSApplication.isLandscape())  {
            parent.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.list_edge_margin));
        }
        
        FrameLayout.LayoutParams lpFrameLayout = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
        lpFrameLayout.gravity = Gravity.CENTER;
        addView(parent, lpFrameLayout);
        
        menuContainer = new RelativeLayout(context);
        menuContainer.setId(R.id.image_menu_container);

        // In portrait the container fills the scroller's height.
        FrameLayout.LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 
            (PSApplication.isLandscape()) ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT);
        
        if (parent instanceof ScrollView) {
            ((ScrollView) parent).addView(menuContainer, lp);
        } else {
            ((HorizontalScrollView) parent).addView(menuContainer, lp);
        }
    }
    
    /**
     * Each new button is anchored to the previous child: below it in landscape, otherwise after it
     * (END_OF when RTL is supported, else RIGHT_OF). The first button has no anchor. The context
     * must implement View.OnClickListener, because it is cast to one to receive clicks.
     */
    public final void addMenuItem(int id, int voteValue) {
        
        int count = menuContainer.getChildCount();
        
        int iconSize = getResources().getDimensionPixelSize(R.dimen.menu_icon_size);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(iconSize, iconSize);
        
        if (count > 0) {
            // The anchor is found by the previous child's id, so each added id should differ from
            // the others.
            int id2 = menuContainer.getChildAt(count - 1).getId();
            if (PSApplication.isLandscape()) {
                lp.addRule(RelativeLayout.BELOW, id2);
            } else {
                if (DeviceUtils.isRtlSupported()) {
                    lp.addRule(RelativeLayout.END_OF, id2);
                } else {
                    lp.addRule(RelativeLayout.RIGHT_OF, id2);
                }
            }
        }
        
        if (PSApplication.isLandscape()) {
            lp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.image_menu_margin);
        } else {
            lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.image_menu_margin);
        }
        
        HighlightView highlightView = new HighlightView(context);
        highlightView.setId(id);
        highlightView.setIcon(voteValue);
        highlightView.setBackgroundResource(R.drawable.image_menu_round_background);
        highlightView.setOnClickListener((OnClickListener) context);
        highlightView.setVisibility(View.INVISIBLE);
        menuContainer.addView(highlightView, lp);
        menuItems.add(highlightView);
    }
    
    /**
     * Walks the items from last to first, pairing one shared fade with a slide for each item. In
     * landscape item i slides i icon widths, so item 0 does not move, and later starts are
     * staggered. With 3 items the offsets are 0, then 0 + 200/2 = 100, then 100 + 200/3 = 166 ms.
     * In portrait every item slides one icon width and all start together.
     */
    private Runnable showAnimation = new Runnable() {
        @Override
        public void run() {
            AlphaAnimation hideAnimation = new AlphaAnimation(0.0f, 1.0f);
            hideAnimation.setInterpolator(new DecelerateInterpolator());
            hideAnimation.setDuration(200);
            
            long startOffset = 0;
            int count = menuItems.size();
            
            for (int i = count - 1; i >= 0; i--) {
                HighlightView iv = menuItems.elementAt(i);
                iv.setVisibility(View.VISIBLE);
                
                TranslateAnimation imageMenuItemsAnimation = new TranslateAnimation(0, 0, - (PSApplication.isLandscape() ? i * iconSize : iconSize), 0); 
                imageMenuItemsAnimation.setStartOffset(startOffset);
                imageMenuItemsAnimation.setDuration(200);
                imageMenuItemsAnimation.setFillAfter(true);
                              
                AnimationSet as = new AnimationSet(false);
                as.addAnimation(hideAnimation);
                as.addAnimation(imageMenuItemsAnimation);
                iv.startAnimation(as);
                
                if (PSApplication.isLandscape()) {
                    startOffset += 200 / (count - i + 1);
                }
            }
        }
    };
    
    /**
     * Hides every item at once, then queues a single replay of the show animation 100 ms later.
     * Removing the callback first stops repeated calls from stacking up animations.
     */
    public final void hideMenuItems() {
        for (int i = menuItems.size() - 1; i >= 0; i--) {
            HighlightView iv = menuItems.elementAt(i);
            iv.clearAnimation();
            iv.setVisibility(GONE);
        }
        removeCallbacks(showAnimation);
        postDelayed(showAnimation, 100);
        
    }

    public final void showAt(int xPos) {
        updateLayout(xPos);
        visibleFlag = true;
    }

    /**
     * Moves the menu exactly as showAt does; only visibleFlag differs.
     */
    public final void hideAt(int xPos) {
        updateLayout(xPos);
        visibleFlag = false;
    }

    /**
     * In landscape the menu is offset by the given margin and placed above the menu bar,
     * otherwise it is centered horizontally.
     */
    private void updateLayout(int xPos) {
        RelativeLayout.LayoutParams lp;
        lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
                (PSApplication.isLandscape()) ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);

        if (PSApplication.isLandscape()) {
            // The offset becomes a right margin in RTL layouts and a left margin otherwise.
            // Alignment uses START where RTL is supported.
            if (ResourceUtils.isRtlLayout()) {
                lp.rightMargin = xPos;
            } else {
                lp.leftMargin = xPos;
            }
            if (DeviceUtils.isRtlSupported()) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_START);
            } else {
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            }
        } else {
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }

        if (PSApplication.isLandscape()) {
            lp.addRule(RelativeLayout.ABOVE, R.id.menu_bar);
        }

        // The parent must be a RelativeLayout, because these params carry its rules.
        setLayoutParams(lp);
    }

    /**
     * Stops running animations before the items are removed from both the list and the container.
     */
    public final void clearItems() {
        for (int i = menuItems.size() - 1; i >= 0; i--) {
            HighlightView iv = menuItems.elementAt(i);
            iv.clearAnimation();
        }
        menuItems.clear();
        menuContainer.removeAllViews();
    }

    public final boolean isVisibleFlag() {
        return visibleFlag;
    }

    /**
     * Reports the view's real visibility, unlike isVisibleFlag.
     */
    public final boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    public final int getIconSize() {
        return iconSize;
    }
}

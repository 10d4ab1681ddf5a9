package com.ixlevia.telmelix.main;

import com.ixlevia.telmelix.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Vector;

/**
 * A column of image items that animates out from an anchor view and back. A click is passed to the
 * context, if it is an OnClickListener, after the hide animation starts.
 */
public class PhotoMenu extends RelativeLayout implements View.OnClickListener, Animation.AnimationListener {
    private Vector items;
    private int startY;
    private int anchorLeft;
    private int offsetX;
    private int totalSpan;
    private int animDuration = 200;
    private View.OnClickListener listener;
    private int itemSize;
    private int parentHeight;
    boolean busy;
    private boolean open;
    private Context context;

    public PhotoMenu(Context context) {
        this(context, null);
    }

    public PhotoMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        if (context instanceof View.OnClickListener)
            listener = (View.OnClickListener) context;

        items = new Vector();
        // Each item is treated as itemSize in both width and height, so itemSize is also the
        // vertical step between items.
        itemSize = getResources().getDrawable(R.drawable.photo_menu_item_background).getIntrinsicWidth();
    }

    public final void addItem(int id, int drawableResId) {
        ImageView image = new ImageView(context);
        image.setId(id);
        image.setImageResource(drawableResId);
        image.setBackgroundResource(R.drawable.photo_menu_item_background);
        image.setFocusable(true);
        image.setOnClickListener(this);
        // Items stay hidden until showFrom() animates them in.
        image.setVisibility(View.GONE);
        addView(image);

        items.add(image);
    }

    public final void showFrom(View view) {
        if (!open) {
            setMenuOpen(true);
            clearItemAnimations();
            anchorLeft = view.getLeft();
            offsetX = view.getWidth() - itemSize;
            // This centres the first item vertically on the anchor. For example, top 100, height
            // 80 and itemSize 48 give startY = 116.
            startY = view.getTop() + ((view.getHeight() - itemSize) >> 1);
            totalSpan = itemSize * (items.size() - 1);
            int offsetY = itemSize;

            // If the column would pass parentHeight, items stack upward instead, and startY is
            // clamped so the first item stays inside. Four items of 48 give totalSpan = 144.
            // parentHeight is 0 until the first measure.
            if (startY + totalSpan + itemSize > parentHeight) {
                offsetY = -offsetY;
                if (startY + itemSize > parentHeight)
                    startY = parentHeight - itemSize;
            }

            // Items fade in and move out from the anchor, one step apart
            float deltaLeft = anchorLeft + offsetX;
            float fromYDelta = startY;
            float toYDelta = fromYDelta;
            int size = items.size();

            for (int c = 0; c < size; ++c) {
                ImageView image = (ImageView) items.elementAt(c);
                image.setVisibility(View.VISIBLE);
                Animation animSwipeInvmini = new AlphaAnimation(0.0F, 1.0F);
                Animation animSwipeLeft = new MenuItemAnimation(this, image, deltaLeft, fromYDelta, toYDelta);
                animSwipeLeft.setInterpolator(new AccelerateDecelerateInterpolator());
                AnimationSet setSet = new AnimationSet(false);
                setSet.addAnimation(animSwipeInvmini);
                setSet.addAnimation(animSwipeLeft);
                setSet.setDuration(animDuration);
                setSet.setFillAfter(true);
                image.startAnimation(setSet);
                // All items start at startY and each one ends one offsetY step further out.
                toYDelta += (float) offsetY;
            }
        }
    }

    public final void animateHide() {
        if (open) {
            open = false;
            clearItemAnimations();

            // This repeats the fit test from showFrom() so items return along the side they opened
            // on. It relies on startY and totalSpan still holding their showFrom() values.
            if (startY + totalSpan + itemSize > parentHeight)
                animateItems(anchorLeft, startY, offsetX, -totalSpan, itemSize, animDuration);
            else
                animateItems(anchorLeft, startY, offsetX, totalSpan, -itemSize, animDuration);
        }
    }

    public final void setMenuOpen(boolean open) {
        this.open = open;
        setVisibility(open ? VISIBLE : GONE);
    }

    public final void hideImmediately() {
        if (open) {
            setMenuOpen(false);
            clearItemAnimations();
        }
    }

    public final boolean isMenuOpen() {
        return open;
    }

    // Fades the items out while moving them back to the anchor, last item first
    private void animateItems(int anchorLeft, int anchorTop, int offsetX, int offsetY, int step, int duration) {
        float deltaLeft = anchorLeft + offsetX;
        float fromYDelta = anchorTop + offsetY;
        float toYDelta = anchorTop;

        // Items are animated last to first, so item 0 gets the end listener.
        for (int c = items.size() - 1; c >= 0; --c) {
            ImageView image = (ImageView)items.elementAt(c);
            image.setVisibility(View.VISIBLE);
            Animation animSwipeInvmini = new AlphaAnimation(1.0F, 0.0F);
            Animation animSwipeLeft = new MenuItemAnimation(this, image, deltaLeft, fromYDelta, toYDelta);
            animSwipeLeft.setInterpolator(new AccelerateDecelerateInterpolator());
            AnimationSet setSet = new AnimationSet(false);
            setSet.addAnimation(animSwipeInvmini);
            setSet.addAnimation(animSwipeLeft);
            setSet.setDuration(duration);
            setSet.setFillAfter(true);

            // Only item 0 waits one extra duration and carries the listener. Its end calls
            // setMenuOpen(false) unless the menu was opened again, which hides the whole layout
            // after about twice animDuration.
            if (c == 0) {
                setSet.setStartOffset(duration);
                setSet.setAnimationListener(this);
            }
            image.startAnimation(setSet);
            fromYDelta += (float) step;
        }
    }

    private void clearItemAnimations() {
        int size = items.size();
        for (int c = 0; c < size; ++c) {
            ImageView image = (ImageView) items.elementAt(c);
            image.clearAnimation();
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // showFrom() clears a running hide animation, which still ends here; a reopened menu stays.
        if (!open)
            setMenuOpen(false);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onClick(View view) {
        // busy ignores further clicks until the delayed callback runs animDuration later.
        if (!busy) {
            busy = true;
            animateHide();
            postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                busy = false;
                                if (listener != null) {
                                    listener.onClick(view);
                                }
                            }
                        }, animDuration);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The fit tests in showFrom() and animateHide() read this value.
        parentHeight = MeasureSpec.getSize(heightMeasureSpec);
    }
}

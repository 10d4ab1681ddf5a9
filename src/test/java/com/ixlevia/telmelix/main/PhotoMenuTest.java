package com.ixlevia.telmelix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixlevia.telmelix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The photo menu that opens from an anchor view: opened again while its closing animation runs, it stays open.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoMenuTest {

    @Test
    public void menuOpenedAgainWhileClosingStaysOpen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        View anchor = new View(activity);
        root.addView(anchor, 100, 100);
        PhotoMenu menu = new PhotoMenu(activity);
        menu.addItem(1, R.drawable.photo_menu_item_background);
        menu.addItem(2, R.drawable.photo_menu_item_background);
        root.addView(menu, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        Canvas screen = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));

        menu.showFrom(anchor);
        decor.draw(screen);
        menu.animateHide();
        // A frame of the closing animation is drawn, then the menu is opened again.
        decor.draw(screen);
        menu.showFrom(anchor);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(menu.isMenuOpen());
        assertEquals(View.VISIBLE, menu.getVisibility());
    }
}

package com.ixlevia.telmelix.visual.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixlevia.telmelix.visual.components.slider.EnhancedSlider;

import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.utils.PhotoHolderManager;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/** The editor tests' session photo (as the gallery stores it) and the wait for a tool to finish. */
final class EditorSession {
    private EditorSession() {
    }

    /** A photo whose left half is red and right half white becomes the session's editable image. */
    static void loadPhoto(int width, int height) throws IOException {
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        for (int x = 0; x < width / 2; x++) {
            for (int y = 0; y < height; y++) {
                photo.setPixel(x, y, Color.RED);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AppCore.getPreferences().putString("SELECTED_PATH", file.getPath());
        PhotoHolderManager.getInstance().load(false);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Drags the slider's thumb by touch (as a user does) to the given fraction of its track. */
    static void slide(EnhancedSlider slider, float fraction) {
        float x = slider.getTrackSidePadding() + fraction * slider.getTrackLength();
        drag(slider, x, x);
    }

    /** A touch on the view at x = from, moved to x = to and lifted there, halfway down the view. */
    static void drag(View view, float from, float to) {
        float y = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent event = MotionEvent.obtain(t, t, actions[i], i == 0 ? from : to, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
    }

    /** The first view of the given type under root, depth first. */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lets the tool's background save run until the screen finishes (at most 5 s). */
    static void awaitFinish(Activity activity) throws InterruptedException {
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}

package com.ixlevia.multiselection.components;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The grid of picked photos: tapping a photo's close button takes the photo off the grid.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectedPhotosLayoutTest {

    @Test
    public void closedPhotoLeavesTheGrid() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> paths = new ArrayList<>(Arrays.asList("a.jpg", "b.jpg"));
        ImageSource photos = new ImageSource() {
            @Override public String getPath(int index) { return paths.get(index); }
            @Override public int getCount() { return paths.size(); }
            @Override public Bitmap getThumbnail(int index) { return Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888); }
            @Override public int indexOf(String path) { return paths.indexOf(path); }
            @Override public int getSectionOf(int index) { return index; }
        };
        SelectedPhotosLayout grid = new SelectedPhotosLayout(activity, photos);
        grid.setListener(new ImageSelectionProvider() {
            @Override public void onImageSelected(String imagePath) { }
            @Override public void onImageDeselected(String imagePath) {
                grid.removePhoto(imagePath);
                paths.remove(imagePath);
            }
            @Override public void openFolder(String folder) { }
            @Override public LinkedHashMap<String, List<String>> getImageMap() { return new LinkedHashMap<>(); }
        });
        activity.setContentView(grid);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(4, grid.getChildCount());

        // Each photo is followed by its close button.
        grid.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(2, grid.getChildCount());
    }

    @Test
    public void closeAfterAMoveTakesOffThePhotoShown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> paths = Arrays.asList("a.jpg", "b.jpg");
        List<String> deselected = new ArrayList<>();
        SelectedPhotosLayout grid = new SelectedPhotosLayout(activity, new ImageSource() {
            @Override public String getPath(int index) { return paths.get(index); }
            @Override public int getCount() { return paths.size(); }
            @Override public Bitmap getThumbnail(int index) { return Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888); }
            @Override public int indexOf(String path) { return paths.indexOf(path); }
            @Override public int getSectionOf(int index) { return index; }
        });
        grid.setListener(new ImageSelectionProvider() {
            @Override public void onImageSelected(String imagePath) { }
            @Override public void onImageDeselected(String imagePath) { deselected.add(imagePath); }
            @Override public void openFolder(String folder) { }
            @Override public LinkedHashMap<String, List<String>> getImageMap() { return new LinkedHashMap<>(); }
        });
        grid.setCanMove(true);
        activity.setContentView(grid);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // b is dragged onto the first place, then the close button on the first place is tapped.
        grid.getChildAt(2).performLongClick();
        grid.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        grid.getChildAt(1).performClick();

        assertEquals(Arrays.asList("b.jpg"), deselected);
    }
}

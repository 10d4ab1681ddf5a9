package com.ixlevia.multiselection.components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ixlevia.telmelix.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The photo picker of SelectionPhotosActivity: the device's images grouped by folder (read from
 * MediaStore when the picker starts, and again when the media store changes while it runs), shown
 * as the folder grid or as the images of one folder in the fragment container inside this view.
 * It keeps the picked paths; finishSelection hands them back to the caller as RESULT_OK with the
 * paths under "SELECTED_PHOTOS" (and the first under "SELECTED_PHOTO") and closes the picker.
 */
public class SelectPhotosComponent extends FrameLayout {

    private final ArrayList<String> selectedPaths = new ArrayList<>();
    private LinkedHashMap<String, List<String>> imageMap;
    private boolean folderSelected;
    private boolean moveItems = true;
    private FoldersFragment foldersFragment;
    private ImagesFragment imagesFragment;
    private final ContentObserver mediaObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            imageMap = loadImageMap();
            refreshContent();
        }
    };

    public SelectPhotosComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.select_photos_component, this);
    }

    /** Every image of the media store by its folder, folders in the order their first image came. */
    private LinkedHashMap<String, List<String>> loadImageMap() {
        LinkedHashMap<String, List<String>> map = new LinkedHashMap<>();
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC")) {
            if (cursor != null) {
                int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                while (cursor.moveToNext()) {
                    String path = cursor.getString(dataColumn);
                    if (path == null) {
                        continue;
                    }
                    String folder = new File(path).getParent();
                    List<String> images = map.get(folder);
                    if (images == null) {
                        images = new ArrayList<>();
                        map.put(folder, images);
                    }
                    images.add(path);
                }
            }
        }
        return map;
    }

    public LinkedHashMap<String, List<String>> getImageMap() {
        if (imageMap == null) {
            imageMap = loadImageMap();
        }
        return imageMap;
    }

    public void start() {
        getContext().getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mediaObserver);
    }

    public void stop() {
        getContext().getContentResolver().unregisterContentObserver(mediaObserver);
    }

    public void showFolders() {
        if (foldersFragment == null) {
            foldersFragment = new FoldersFragment();
        }
        showFragment(foldersFragment);
    }

    public void openFolder(String folder) {
        if (imagesFragment == null) {
            imagesFragment = new ImagesFragment();
        }
        imagesFragment.setFolderPath(folder);
        imagesFragment.setSelectedPaths(selectedPaths);
        folderSelected = true;
        showFragment(imagesFragment);
    }

    private void showFragment(Fragment fragment) {
        ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction()
                .replace(R.id.selection_fragment_container, fragment)
                .commitNow();
    }

    /** Redraws the grid that is shown, after the folders or the selection changed. */
    public void refreshContent() {
        if (folderSelected) {
            if (imagesFragment != null && imagesFragment.isAdded()) {
                imagesFragment.refresh();
            }
        } else if (foldersFragment != null && foldersFragment.isAdded()) {
            foldersFragment.refresh();
        }
    }

    public boolean isFolderSelected() {
        return folderSelected;
    }

    public void setFolderSelected(boolean folderSelected) {
        this.folderSelected = folderSelected;
    }

    /** Whether the picked photos may be reordered. */
    public void setMoveItems(boolean moveItems) {
        this.moveItems = moveItems;
    }

    /** Single-select mode: the path becomes the only picked photo. */
    public void selectPhoto(String path) {
        selectedPaths.clear();
        selectedPaths.add(path);
    }

    public void addToSelection(String path) {
        if (!selectedPaths.contains(path)) {
            selectedPaths.add(path);
        }
    }

    public void removeFromSelection(String path) {
        if (imagesFragment != null && imagesFragment.isAdded()) {
            imagesFragment.deselectImage(path);
        } else {
            selectedPaths.remove(path);
        }
    }

    public void finishSelection() {
        Activity activity = (Activity) getContext();
        if (!selectedPaths.isEmpty()) {
            Intent data = new Intent();
            data.putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(selectedPaths));
            data.putExtra("SELECTED_PHOTO", selectedPaths.get(0));
            activity.setResult(Activity.RESULT_OK, data);
        }
        activity.finish();
    }

    public void release() {
        selectedPaths.clear();
        imageMap = null;
        foldersFragment = null;
        imagesFragment = null;
    }
}

package com.ixlevia.telmelix.visual;

import android.app.AlertDialog;
import android.content.Context;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.utils.MediaQueryHelper;

import java.util.List;

import app.project.Album;

/**
 * The gallery's album choice: the device's photo folders, each checked or not. OK keeps the checks
 * and hands on the photos of the checked albums.
 */
public class AlbumPicker {

    public interface AlbumPickerListener {
        void onPhotosSelected(List<String> value);
    }

    public static void show(Context context, AlbumPickerListener listener) {
        final List<Album> albums = MediaQueryHelper.queryAlbums(context);
        String[] names = new String[albums.size()];
        final boolean[] checked = new boolean[albums.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = albums.get(i).getName();
            checked[i] = albums.get(i).isChecked();
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.albums)
                .setMultiChoiceItems(names, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    for (int i = 0; i < checked.length; i++) {
                        albums.get(i).setChecked(checked[i]);
                    }
                    listener.onPhotosSelected(MediaQueryHelper.collectPhotos(albums));
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}

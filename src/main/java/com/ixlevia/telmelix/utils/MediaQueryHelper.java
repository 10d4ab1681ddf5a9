package com.ixlevia.telmelix.utils;

import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.ixlevia.telmelix.utils.gallery.GalleryPhoto;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.project.Album;

/**
 * The device's photos from the media store, newest first, grouped into albums by folder. The
 * gallery grid shows the photos of the checked albums.
 */
public class MediaQueryHelper {
    private static final String[] PROJECTION = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media.ORIENTATION};
    private static final String ORDER = MediaStore.Images.Media.DATE_MODIFIED + " DESC";

    /** Loads the media store's photos in the background, for readAlbums. */
    public static Loader<Cursor> createLoader(Context context) {
        return new CursorLoader(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, null, null, ORDER);
    }

    /** The albums of the media store, read at once. */
    public static List<Album> queryAlbums(Context context) {
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                PROJECTION, null, null, ORDER)) {
            return readAlbums(cursor);
        }
    }

    /** One album per folder, in the order of their newest photos; rows without a file path are skipped. */
    public static List<Album> readAlbums(Cursor cursor) {
        Map<String, Album> albums = new LinkedHashMap<>();
        if (cursor == null) {
            return new ArrayList<>();
        }
        int idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
        int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        int nameColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        int dateColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED);
        int orientationColumn = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
        // A loader hands the same cursor again after a change, so reading starts from the top.
        cursor.moveToPosition(-1);
        while (dataColumn >= 0 && cursor.moveToNext()) {
            String data = cursor.getString(dataColumn);
            if (TextUtils.isEmpty(data)) {
                continue;
            }
            File file = new File(data);
            String folder = file.getParent();
            Uri uri = Uri.fromFile(file);
            Album album = albums.get(folder);
            if (album == null) {
                String name = nameColumn >= 0 ? cursor.getString(nameColumn) : null;
                album = new Album(name != null ? name : new File(String.valueOf(folder)).getName(), uri, folder);
                albums.put(folder, album);
            }
            album.getPhotos().add(new GalleryPhoto(idColumn >= 0 ? cursor.getLong(idColumn) : 0, uri,
                    dateColumn >= 0 ? cursor.getLong(dateColumn) : 0,
                    orientationColumn >= 0 ? cursor.getInt(orientationColumn) : 0));
        }
        return new ArrayList<>(albums.values());
    }

    /** The file paths of the checked albums' photos, newest first. */
    public static List<String> collectPhotos(List<Album> albums) {
        List<GalleryPhoto> photos = new ArrayList<>();
        for (Album album : albums) {
            if (album.isChecked()) {
                photos.addAll(album.getPhotos());
            }
        }
        Collections.sort(photos, (lhs, rhs) -> Long.compare(rhs.getDateModified(), lhs.getDateModified()));
        List<String> paths = new ArrayList<>();
        for (GalleryPhoto photo : photos) {
            paths.add(photo.getUri().getPath());
        }
        return paths;
    }
}

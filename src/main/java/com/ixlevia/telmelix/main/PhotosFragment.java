package com.ixlevia.telmelix.main;

import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import com.ixlevia.telmelix.core.AppCore;

/**
 * The gallery's photo grid. Here only the reload request that the after-save screen makes: the
 * photo lists watch the media store (PhotosViewModel's observer), so a change is announced there
 * and they list the newly saved photo.
 */
public class PhotosFragment extends Fragment {

    public static void requestReload() {
        AppCore.getAppContext().getContentResolver()
                .notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
    }
}

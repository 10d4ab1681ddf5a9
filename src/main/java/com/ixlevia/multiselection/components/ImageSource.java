/*
 * Indexed image set: path, thumbnail and section per index, plus lookup by path.
 */
package com.ixlevia.multiselection.components;

import android.graphics.Bitmap;

public interface ImageSource {
    String getPath(int index);
    int getCount();

    Bitmap getThumbnail(int index);

    int indexOf(String path);

    int getSectionOf(int index);
}

package com.ixlevia.telmelix.data;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

/**
 * Where a photo is read from: a file path, a content URI, or both. Either part may be empty; the
 * path is tried first by the loaders and the URI is the fallback.
 */
public class PhotoPath implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;

    private final String path;
    private final String uri;

    private PhotoPath(String path, String uri) {
        this.path = path;
        this.uri = uri;
    }

    public static PhotoPath create(String path) {
        return new PhotoPath(path, null);
    }

    public static PhotoPath create(String path, String uri) {
        return new PhotoPath(path, uri);
    }

    /**
     * A file URI is kept as a path; any other URI is kept as it is.
     */
    public static PhotoPath create(Context context, Uri uri) {
        if (uri != null && ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new PhotoPath(uri.getPath(), null);
        }
        return new PhotoPath(null, uri != null ? uri.toString() : null);
    }

    /**
     * Null for an empty path.
     */
    public static PhotoPath fromPath(String path) {
        return TextUtils.isEmpty(path) ? null : new PhotoPath(path, null);
    }

    public static PhotoPath fromPathAndUri(String path, String uri) {
        return new PhotoPath(path, uri);
    }

    public static boolean isEmpty(PhotoPath photoPath) {
        return photoPath == null || photoPath.isEmpty();
    }

    public String getPath() {
        return path;
    }

    public String getUri() {
        return uri;
    }

    public boolean isEmpty() {
        return TextUtils.isEmpty(path) && TextUtils.isEmpty(uri);
    }

    public boolean isNotEmpty() {
        return !isEmpty();
    }

    public PhotoPath copy() {
        return new PhotoPath(path, uri);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PhotoPath)) return false;
        PhotoPath other = (PhotoPath) o;
        return TextUtils.equals(path, other.path) && TextUtils.equals(uri, other.uri);
    }

    @Override
    public int hashCode() {
        return 31 * (path != null ? path.hashCode() : 0) + (uri != null ? uri.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "PhotoPath{path=" + path + ", uri=" + uri + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(uri);
    }

    public static final Creator<PhotoPath> CREATOR = new Creator<PhotoPath>() {
        @Override
        public PhotoPath createFromParcel(Parcel in) {
            return new PhotoPath(in.readString(), in.readString());
        }

        @Override
        public PhotoPath[] newArray(int size) {
            return new PhotoPath[size];
        }
    };
}

package com.ixlevia.clipstudio.coreclip.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Settings of a clip's result video: its size in pixels. A size of 0 is unset, and the clip then
 * takes its size from its items (ClipModel.computeSize).
 */
public class ClipSettings implements Parcelable {

    private int width;
    private int height;

    public ClipSettings() {
    }

    protected ClipSettings(Parcel in) {
        width = in.readInt();
        height = in.readInt();
    }

    public static final Creator<ClipSettings> CREATOR = new Creator<ClipSettings>() {
        @Override
        public ClipSettings createFromParcel(Parcel in) {
            return new ClipSettings(in);
        }

        @Override
        public ClipSettings[] newArray(int size) {
            return new ClipSettings[size];
        }
    };

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(width);
        dest.writeInt(height);
    }
}

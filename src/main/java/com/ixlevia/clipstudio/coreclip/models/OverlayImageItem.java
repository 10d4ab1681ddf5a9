/*
 * Image overlay that adds no fields of its own, so parceling only passes the base OverlayItem data
 * through. It reports itself visible at every frame time.
 */
package com.ixlevia.clipstudio.coreclip.models;

import android.os.Parcel;

public class OverlayImageItem extends OverlayItem {

    public static final Creator<OverlayImageItem> CREATOR = new Creator<OverlayImageItem>() {
        @Override
        public OverlayImageItem createFromParcel(Parcel in) {
            return new OverlayImageItem(in);
        }

        @Override
        public OverlayImageItem[] newArray(int size) {
            return new OverlayImageItem[size];
        }
    };

    public OverlayImageItem() {

    }

    protected OverlayImageItem(Parcel in) {
        super(in);
    }

    @Override
    public OverlayType getType() {
        return OverlayType.IMAGE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public boolean isVisibleAt(int frameTime) {
        // There is no interval check here, so the image counts as visible at any frameTime.
        return true;
    }

}

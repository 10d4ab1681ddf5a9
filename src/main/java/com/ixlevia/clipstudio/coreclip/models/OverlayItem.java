package com.ixlevia.clipstudio.coreclip.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An item drawn over a clip (text or image). Its id, read and written first in the parcel, lets a
 * caller draw every item but one (ClipOverlay.drawExcluding).
 */
public abstract class OverlayItem implements Parcelable {

    private int id = -1;

    public OverlayItem() {
    }

    protected OverlayItem(Parcel in) {
        id = in.readInt();
    }

    public int getId() {
        return id;
    }

    public abstract OverlayType getType();

    /** Whether the item shows at the given time of the clip, in milliseconds. */
    public abstract boolean isVisibleAt(int frameTime);

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
    }
}

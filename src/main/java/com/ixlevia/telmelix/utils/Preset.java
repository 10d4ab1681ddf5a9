/*
 * Holds an operation set together with a preview path and a flag telling whether any of its
 * operations has type 18, and passes it between Android components as a Parcel. The Parcel
 * constructor reads type, history, operations, preview path and flag in the same order that
 * writeToParcel writes them, so the two methods must change together.
 */
package com.ixlevia.telmelix.utils;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixlevia.telmelix.data.Operation;

import java.io.Serializable;
import java.util.Vector;

public class Preset extends OperationSet implements Serializable, Parcelable {
	private static final long serialVersionUID = -554773177835791741L;

	private boolean containsText;

	private String previewPath;

	Preset(Builder builder, String previewPath) {
        super(builder);

        this.previewPath = previewPath;
        // Computed once here and read back in the Parcel constructor; this class never recomputes
        // it when operations change.
        this.containsText = containsOperationType(18);
    }
	
	/**
	 * Returns true at the first operation whose type matches, and false when none match or the set
	 * is empty.
	 */
	public boolean containsOperationType(int type) {
        for (Operation ops : operations) {
            if (ops.getType() == type) {
                return true;
            }
        }
        return false;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeSerializable(history);
		dest.writeSerializable(operations);
        dest.writeString(previewPath);
        dest.writeByte((byte) (containsText ? 1 : 0));
	}

	public static final Parcelable.Creator<Preset> CREATOR = new Parcelable.Creator<Preset>() {
	    @Override
	    public Preset createFromParcel(Parcel in) {
	        return new Preset(in);
	    }

	    @Override
	    public Preset[] newArray(int size) {
	        return new Preset[size];
	    }
	};

	public Preset(Parcel in) {
        this.type = in.readInt();
        this.history = (Vector) in.readSerializable();
        this.operations = (Vector) in.readSerializable();
        this.previewPath = in.readString();
        this.containsText = in.readByte() == 1;
    }
}

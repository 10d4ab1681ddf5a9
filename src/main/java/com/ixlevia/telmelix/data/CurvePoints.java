/*
 * Holds a Parcelable list of curve control points together with a curve id and a channel. The
 * constructor and copyPoints both copy each point, so lists passed in or handed out never share
 * point objects with this holder. In a parcel, the two ints are written first and then the list as
 * one Serializable, and the Parcel constructor reads them back in the same order.
 */
package com.ixlevia.telmelix.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CurvePoints implements Parcelable {
	private final ArrayList<CurvePoint> points;
	private final int curveId;
	private final int channel;

    /**
     * The list passed in must not be null. Each element goes through copy(), so later edits to the
     * caller's points don't reach this object.
     */
    public CurvePoints(int curveId, int channel, ArrayList<CurvePoint> points) {
		this.curveId = curveId;
        this.channel = channel;
        this.points = new ArrayList<CurvePoint>();
		for (CurvePoint point : points) {
			this.points.add(point.copy());
		}
	}

    /**
     * The reads must stay in the order writeToParcel writes: curveId, channel, then the serialized
     * list.
     */
    public CurvePoints(Parcel in) {
        curveId = in.readInt();
        channel = in.readInt();
        points = (ArrayList<CurvePoint>) in.readSerializable();
    }

	public int getCurveId() {
		return curveId;
	}
		
	/**
	 * Each call builds a new list of new point copies, so callers can change the result freely.
	 */
	public ArrayList<CurvePoint> copyPoints() {
        ArrayList<CurvePoint> copyPoints = new ArrayList<>();
        for (CurvePoint point : points) {
            copyPoints.add(point.copy());
        }

        return copyPoints;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getChannel() {
        return channel;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(curveId);
        dest.writeInt(channel);
        dest.writeSerializable(points);
    }

    public static final Creator<CurvePoints> CREATOR = new Creator<CurvePoints>() {
        @Override
        public CurvePoints createFromParcel(Parcel in) {
            return new CurvePoints(in);
        }

        @Override
        public CurvePoints[] newArray(int size) {
            return new CurvePoints[size];
        }
    };
}

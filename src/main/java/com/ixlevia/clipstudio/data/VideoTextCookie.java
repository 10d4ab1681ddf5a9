/*
 * Bundles a multi-text payload with its time interval, a transition effect id and duration, and an
 * overlay component id, so it can be passed between Android components. The static helpers put and
 * read it under the single extra key "key.vtext.cookies" in an Intent or Bundle. The Parcel
 * constructor and writeToParcel must keep the same field order for this to round-trip. The copy
 * constructor builds new text and interval objects from another instance. Equality and hashing
 * look only at the text payload.
 */
package com.ixlevia.clipstudio.data;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixlevia.telmelix.data.MultiTextCookie;

import java.io.Serializable;

public class VideoTextCookie implements Parcelable, Serializable {
    public static final Creator<VideoTextCookie> CREATOR = new Creator<>() {
        @Override
        public VideoTextCookie createFromParcel(Parcel in) {
            return new VideoTextCookie(in);
        }

        @Override
        public VideoTextCookie[] newArray(int size) {
            return new VideoTextCookie[size];
        }
    };
    private static final long serialVersionUID = -1545741158955287703L;
    private MultiTextCookie textCookie;
    private Interval interval;
    private int transitionEffectId;
    /**
     * Default transition length; the three-argument constructor lowers it to half the interval
     * when the interval is shorter than twice this value.
     */
    private long transitionEffectDuration = 600;
    /**
     * Stays -1 until setOverlayComponentId is called, since no constructor other than the copy and
     * Parcel ones sets it.
     */
    private int overlayComponentId = -1;

    /**
     * Reads in the same order writeToParcel writes: text, interval, effect id, duration, overlay
     * id; changing one side without the other breaks restoring.
     */
    protected VideoTextCookie(Parcel in) {
        textCookie = in.readParcelable(MultiTextCookie.class.getClassLoader());
        interval = in.readParcelable(Interval.class.getClassLoader());
        transitionEffectId = in.readInt();
        transitionEffectDuration = in.readLong();
        overlayComponentId = in.readInt();
    }

    public VideoTextCookie(VideoTextCookie cookie) {

        // Builds a new MultiTextCookie from the source's list and selected index; a null source or
        // null text payload throws NullPointerException here.
        textCookie = new MultiTextCookie(cookie.textCookie.getTextCookieList(), cookie.textCookie.getSelectedIndex());
        interval = new Interval(cookie.interval);
        transitionEffectId = cookie.transitionEffectId;
        transitionEffectDuration = cookie.transitionEffectDuration;
        overlayComponentId = cookie.overlayComponentId;

    }

    public VideoTextCookie(MultiTextCookie textCookie, Interval interval, int transitionEffectId) {
        this.textCookie = textCookie;
        this.interval = interval;
        // Caps the transition at half the interval using integer division, e.g. a duration of 1000
        // gives 500, 999 gives 499, and 1500 keeps 600.
        if (interval.getDuration() < transitionEffectDuration * 2) {
            transitionEffectDuration = interval.getDuration() / 2;
        }
        this.transitionEffectId = transitionEffectId;
    }

    public static VideoTextCookie fromBundle(Bundle bundle) {
        // Returns null when the bundle is null or lacks the key, so callers must handle a missing
        // cookie.
        if (bundle != null && bundle.containsKey("key.vtext.cookies")) {
            return bundle.getParcelable("key.vtext.cookies");
        }
        return null;
    }

    public static VideoTextCookie getFromIntent(Intent i) {
        // Returns null when the intent has no extra under the key; a null intent throws
        // NullPointerException.
        return i.getParcelableExtra("key.vtext.cookies");
    }

    public static void putToIntent(Intent i, VideoTextCookie cookie) {
        if (i == null) {
            throw new IllegalArgumentException("Intent shouldn't be nullable");
        }
        // The cast selects the Parcelable overload of putExtra, as the class is also Serializable
        // and the call would otherwise be ambiguous.
        i.putExtra("key.vtext.cookies", (Parcelable) cookie);
    }

    public static Bundle toBundle(Bundle bundle, VideoTextCookie cookie) {
        bundle.putParcelable("key.vtext.cookies", cookie);
        return bundle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VideoTextCookie cookie = (VideoTextCookie) o;

        // Only the text payload is compared, so cookies with different intervals, transitions or
        // overlay ids are equal when their text matches; hashCode follows the same rule.
        return textCookie.equals(cookie.getTextCookie());
    }

    public Interval getInterval() {
        return interval;
    }

    public int getOverlayComponentId() {
        return overlayComponentId;
    }

    public MultiTextCookie getTextCookie() {
        return textCookie;
    }

    public long getTransitionEffectDuration() {
        return transitionEffectDuration;
    }

    public int getTransitionEffectId() {
        return transitionEffectId;
    }

    @Override
    public int hashCode() {
        int result = textCookie.hashCode();
        return result;
    }

    public void setOverlayComponentId(int overlayComponentId) {
        this.overlayComponentId = overlayComponentId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(textCookie, flags);
        dest.writeParcelable(interval, flags);
        dest.writeInt(transitionEffectId);
        dest.writeLong(transitionEffectDuration);
        dest.writeInt(overlayComponentId);
    }
}

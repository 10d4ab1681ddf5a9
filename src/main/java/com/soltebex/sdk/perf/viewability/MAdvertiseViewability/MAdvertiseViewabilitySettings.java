/*
 * Holds viewability thresholds (a width, a height, a percent, a period and an alpha) that arrive
 * as strings, and carries them through a Parcel. Each string setter parses its text and stores 0
 * when parsing fails, so a bad value never keeps an earlier one. getPeriod converts the stored
 * float by multiplying it by 1000. The fields are written and read in the order width, height,
 * percent, period, alpha.
 */
package com.soltebex.sdk.perf.viewability.MAdvertiseViewability;

import android.os.Parcel;
import android.os.Parcelable;

public class MAdvertiseViewabilitySettings implements Parcelable {

    private int width;
    private int height;
    private int percent;
    private float period;
    private float alpha;

    public MAdvertiseViewabilitySettings() {

    }

    protected MAdvertiseViewabilitySettings(Parcel in) {
        width = in.readInt();
        height = in.readInt();
        percent = in.readInt();
        period = in.readFloat();
        alpha = in.readFloat();
    }

    public static final Creator<MAdvertiseViewabilitySettings> CREATOR = new Creator<MAdvertiseViewabilitySettings>() {
        @Override
        public MAdvertiseViewabilitySettings createFromParcel(Parcel in) {
            return new MAdvertiseViewabilitySettings(in);
        }

        @Override
        public MAdvertiseViewabilitySettings[] newArray(int size) {
            return new MAdvertiseViewabilitySettings[size];
        }
    };

    /**
     * Helper for setSize; unparseable text stores 0 rather than keeping the previous height.
     */
    private void parseHeight(String height) {
        try {
            this.height = Integer.valueOf(height);
        } catch (NumberFormatException ex) {
            this.height = 0;
        }
    }

    private void parseWidth(String width) {
        try {
            this.width = Integer.valueOf(width);
        } catch (NumberFormatException ex) {
            this.width = 0;
        }
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(String alpha) {
        try {
            this.alpha = Float.valueOf(alpha);
        } catch (NumberFormatException ex) {
            this.alpha = 0;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getHeight() {
        return height;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(String percent) {
        try {
            // Integer.valueOf rejects decimals, so "50.5" stores 0, not 50.
            this.percent = Integer.valueOf(percent);
        } catch (NumberFormatException ex) {
            this.percent = 0;
        }
    }

    public int getPeriod() {
        // A period of "1.5" is stored as 1.5f and returned as 1500; the cast truncates, so
        // "0.0005" returns 0.
        return (int) (this.period * 1000);
    }

    public void setPeriod(String period) {
        try {
            this.period = Float.valueOf(period);
        } catch (NumberFormatException ex) {
            this.period = 0;
        }
    }

    public int getWidth() {
        return this.width;
    }

    public void setSize(String size) {
        // "300x250" gives width 300 and height 250. "300" or "300x250x1" yields a count other than
        // two and leaves both values unchanged. "x250" sets width 0 and height 250.
        String[] components = size.split("x");
        if (components.length != 2) {
            return;
        }
        this.parseWidth(components[0]);
        this.parseHeight(components[1]);
    }

    @Override
    public String toString() {
        return "{" +
                "width=" + width +
                ", height=" + height +
                ", percent=" + percent +
                ", period=" + period +
                ", alpha=" + alpha +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(percent);
        dest.writeFloat(period);
        dest.writeFloat(alpha);
    }
}

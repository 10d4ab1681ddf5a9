/*
 * Holds the display settings for a video ad and carries them across Android Parcel boundaries. It
 * stores an autoplay flag, an audio mode, a blur flag, a corner radius and an opacity, plus an
 * optional reward object. The setters store raw values, and the getters interpret them on read:
 * radius and opacity are parsed to floats, and the integer flags are compared with 1.
 * writeToParcel and the Parcel constructor must handle the six fields in the same order.
 */
package com.soltebex.sdk.perf.video.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.soltebex.sdk.perf.rewardedvideo.MAdvertiseReward;

public class MNGVideoSettings implements Parcelable {

    private Integer autoplay;
    private String audio;
    private Integer blur;
    private String radius;
    private String opacity;

    private MAdvertiseReward advertiseReward;

    /**
     * Defaults are autoplay on, audio "muted", blur on, radius 15 and opacity 0 once parsed.
     */
    public MNGVideoSettings() {
        autoplay = 1;
        audio = "muted";
        blur = 1;
        radius = "15";
        opacity = "0";
    }

    /**
     * Rebuilds an instance from a parcel made by writeToParcel. The reads below replace the
     * default assignments and must follow the write order: autoplay, audio, blur, radius, opacity,
     * reward.
     */
    protected MNGVideoSettings(Parcel in) {
        autoplay = 1;
        audio = "muted";
        blur = 1;
        radius = "15";
        opacity = "0";
        // readValue pairs with the writeValue used for the boxed Integer fields, so a null written
        // there comes back as null.
        autoplay = (Integer) in.readValue(Integer.class.getClassLoader());
        audio = in.readString();
        blur = (Integer) in.readValue(Integer.class.getClassLoader());
        radius = in.readString();
        opacity = in.readString();
        advertiseReward = in.readParcelable(MAdvertiseReward.class.getClassLoader());
    }

    public static final Creator<MNGVideoSettings> CREATOR = new Creator<MNGVideoSettings>() {
        @Override
        public MNGVideoSettings createFromParcel(Parcel in) {
            return new MNGVideoSettings(in);
        }

        @Override
        public MNGVideoSettings[] newArray(int size) {
            return new MNGVideoSettings[size];
        }
    };

    public MAdvertiseReward getAdvertiseReward() {
        return advertiseReward;
    }

    public void setAdvertiseReward(MAdvertiseReward advertiseReward) {
        this.advertiseReward = advertiseReward;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setAutoplay(Integer autoplay) {
        this.autoplay = autoplay;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public String getAudio() {
        return audio;
    }

    public void setBlur(Integer value) {
        this.blur = value;
    }

    public void setOpacity(String opacity) {
        this.opacity = opacity;
    }

    public void setRadius(String radius) {
        this.radius = radius;
    }

    public boolean isAutoplay() {
        // Only the value 1 counts as on; 0, 2 or any other number gives false.
        return autoplay == 1;
    }

    public boolean isBlur() {
        return blur == 1;
    }

    public float getOpacity() {
        try {
            // A string such as "0.5" parses to 0.5f, while non-numeric text such as "none" lands
            // in the catch and gives 0.
            return Float.valueOf(opacity);
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    public float getRadius() {
        try {
            return Float.valueOf(radius);
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    @Override
    public String toString() {
        return "VideoSettings{" +
                "Autoplay=" + autoplay +
                ", Audio='" + audio + '\'' +
                ", Blur=" + blur +
                ", Radius='" + radius + '\'' +
                ", Opacity='" + opacity + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(autoplay);
        dest.writeString(audio);
        dest.writeValue(blur);
        dest.writeString(radius);
        dest.writeString(opacity);
        dest.writeParcelable(advertiseReward, flags);
    }

}

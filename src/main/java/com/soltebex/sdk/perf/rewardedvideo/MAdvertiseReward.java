package com.soltebex.sdk.perf.rewardedvideo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The reward that a rewarded video grants: its type and amount, carried with the video settings.
 */
public class MAdvertiseReward implements Parcelable {

    private final String type;
    private final String amount;

    public MAdvertiseReward(String type, String amount) {
        this.type = type;
        this.amount = amount;
    }

    protected MAdvertiseReward(Parcel in) {
        type = in.readString();
        amount = in.readString();
    }

    public static final Creator<MAdvertiseReward> CREATOR = new Creator<MAdvertiseReward>() {
        @Override
        public MAdvertiseReward createFromParcel(Parcel in) {
            return new MAdvertiseReward(in);
        }

        @Override
        public MAdvertiseReward[] newArray(int size) {
            return new MAdvertiseReward[size];
        }
    };

    public String getType() {
        return type;
    }

    public String getAmount() {
        return amount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(amount);
    }
}

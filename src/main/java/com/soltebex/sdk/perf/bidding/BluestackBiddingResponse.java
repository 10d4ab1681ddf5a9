/*
 * Holds three strings from a bidding response (request id, creative URL and ad markup) and carries
 * them across process or component boundaries as a Parcelable.
 */
package com.soltebex.sdk.perf.bidding;

import android.os.Parcel;
import android.os.Parcelable;

public class BluestackBiddingResponse implements Parcelable {

    private String requestId;
    private String creativeUrl;
    private String adMarkup;

    /**
     * All fields stay null until the setters run.
     */
    public BluestackBiddingResponse() {

    }


    /**
     * Reads the fields in the same order that writeToParcel writes them. Changing one order
     * without the other moves values into the wrong fields.
     */
    public BluestackBiddingResponse(Parcel in) {
        this.requestId = in.readString();
        this.creativeUrl = in.readString();
        this.adMarkup = in.readString();
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried, so no content flags are set.
        return 0;
    }

    public String getAdMarkup() {
        return adMarkup;
    }

    public void setAdMarkup(String adMarkup) {
        this.adMarkup = adMarkup;
    }

    public String getCreativeUrl() {
        return creativeUrl;
    }

    public void setCreativeUrl(String creativeUrl) {
        this.creativeUrl = creativeUrl;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order must match the Parcel constructor: requestId, then creativeUrl, then adMarkup.
        // Parcel.writeString accepts null values.
        parcel.writeString(requestId);
        parcel.writeString(creativeUrl);
        parcel.writeString(adMarkup);
    }

    public static final Parcelable.Creator<BluestackBiddingResponse> CREATOR
            = new Parcelable.Creator<BluestackBiddingResponse>() {
        public BluestackBiddingResponse createFromParcel(Parcel in) {
            return new BluestackBiddingResponse(in);
        }

        public BluestackBiddingResponse[] newArray(int size) {
            return new BluestackBiddingResponse[size];
        }
    };
}

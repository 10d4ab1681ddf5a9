/*
 * Native ad whose getNativeAdRequest builds an MNGRequestBuilder for the publisher id. The builder
 * gets the device user agent, the android_app_native_json format and any targeting values set on
 * the base class. CREATOR rebuilds instances from a Parcel through the Parcel constructor.
 */
package com.soltebex.sdk.perf;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.soltebex.sdk.nativead.MNGNativeAd;
import com.soltebex.sdk.perf.request.MNGRequestBuilder;
import com.soltebex.sdk.perf.util.DeviceInfo;

public class MNGPerfNativeAd extends MNGNativeAd {

    public MNGPerfNativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    public MNGPerfNativeAd(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<MNGPerfNativeAd> CREATOR = new Parcelable.Creator<MNGPerfNativeAd>() {
        public MNGPerfNativeAd createFromParcel(Parcel in) {
            return new MNGPerfNativeAd(in);
        }

        public MNGPerfNativeAd[] newArray(int size) {
            return new MNGPerfNativeAd[size];
        }
    };

    @Override
    protected MNGRequestBuilder getNativeAdRequest() {

        String userAgent = new DeviceInfo(mContext).getUserAgent();
        MNGRequestBuilder mngRequestBuilder = new MNGRequestBuilder(mContext, mPublisherId, userAgent);
		mngRequestBuilder.setFormat("android_app_native_json");
        // Each targeting value is added only when it is non-null; unset fields are left out of the
        // request.
        if (mKeyWord != null) {
            mngRequestBuilder.setKeyword(mKeyWord);
        }
        // Location is added as a latitude and longitude pair, never one without the other.
        if (mLocation != null) {
            mngRequestBuilder.setLatitude(mLocation.getLatitude());
            mngRequestBuilder.setLongitude(mLocation.getLongitude());
        }
        if (mGender != null) {
            mngRequestBuilder.setGender(mGender);
        }
        if (mAge != null) {
            mngRequestBuilder.setAge(mAge);
        }

        // Default and extra parameters are added after the targeting fields, once the format and
        // every targeting value are set.
        mngRequestBuilder.addDefaultParameters();
        mngRequestBuilder.addExtraParameters();
        return mngRequestBuilder;
    }

}

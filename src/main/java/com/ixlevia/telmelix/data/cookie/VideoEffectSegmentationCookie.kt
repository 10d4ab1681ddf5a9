/*
 * Combines a video effect cookie with an optional SolteRiaCookies segmentation cookie into one
 * cookie that can be cloned, serialized or parcelled. writeToParcel writes the two as nested
 * parcelables. The Parcel constructor reads them back in the same order through helpers that use
 * the typed readParcelable on Android 13 (TIRAMISU) and later, and the deprecated untyped one
 * below it.
 */
package com.ixlevia.telmelix.data.cookie

import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import com.ixlevia.telmelix.data.cookies.CloneableCookie
import com.ixlevia.videoeffects.data.cookie.VideoEffectCookie
import java.io.Serializable

data class VideoEffectSegmentationCookie(
    var videoEffectCookie: VideoEffectCookie,
    var segmentationCookie: SolteRiaCookies?
) : Parcelable, Serializable, CloneableCookie {

    constructor(parcel: Parcel) : this(
        parcel.readVideoEffectCookie(),
        parcel.readSegmentationCookie()
    )

    /**
     * copy() is shallow, so the clone shares the same two cookie objects.
     */
    override fun cloneObject(): CloneableCookie = copy()

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(videoEffectCookie, flags)
        // A null segmentation cookie is written as a null parcelable and read back as null.
        dest.writeParcelable(segmentationCookie, flags)
    }

    class VideoEffectSegmentationCookieCreator : Parcelable.Creator<VideoEffectSegmentationCookie> {
        override fun createFromParcel(parcel: Parcel): VideoEffectSegmentationCookie =
            VideoEffectSegmentationCookie(parcel)

        override fun newArray(size: Int): Array<VideoEffectSegmentationCookie?> =
            arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR = VideoEffectSegmentationCookieCreator()

        private fun Parcel.readVideoEffectCookie(): VideoEffectCookie =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                readParcelable(VideoEffectCookie::class.java.classLoader, VideoEffectCookie::class.java)
            } else {
                @Suppress("DEPRECATION") readParcelable<VideoEffectCookie>(VideoEffectCookie::class.java.classLoader)
            }!!

        private fun Parcel.readSegmentationCookie(): SolteRiaCookies? =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                readParcelable(SolteRiaCookies::class.java.classLoader, SolteRiaCookies::class.java)
            } else {
                @Suppress("DEPRECATION") readParcelable<SolteRiaCookies>(SolteRiaCookies::class.java.classLoader)
            }
    }
}

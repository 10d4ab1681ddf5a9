/*
 * Holds a page's width and height with a list of overlay cookies, and makes it Parcelable so it
 * can be passed through Android parcels. writeToParcel writes width, height and a count, then each
 * cookie as a type tag (0 for TextCookie, 1 for SvgCookies) followed by the cookie itself. The
 * parcel constructor reads back in the same order. Cookies of any other type are left out when
 * written, so they are gone after a round trip.
 */
package com.ixlevia.telmelix.utils.resultbuilder

import android.os.Parcel
import android.os.Parcelable
import com.ixlevia.telmelix.data.cookies.SvgCookies
import com.ixlevia.posters.data.cookie.TextCookie
import timeline.Cookie

/**
 * A page can have multiple cookies.
 */
class OverlayPage(
    val width: Int,
    val height: Int,
    pageCookies: List<Cookie> = mutableListOf()
) : Parcelable {

    /**
     * Only the parcel constructor replaces the list, once all cookies have been read.
     */
    var pageCookies: List<Cookie> = pageCookies
        private set

    /**
     * Width and height are read first because writeToParcel writes them first. The list starts
     * empty through the default argument and is filled below.
     */
    constructor(src: Parcel) : this(src.readInt(), src.readInt()) {
        val cookies = mutableListOf<Cookie>()
        val countFields = src.readInt()
        // The loop runs zero times when the count is 0, which leaves the page without cookies.
        for (i in 1 .. countFields) {
            val type = src.readInt()
            when (type) {
                0 -> {
                    val cookie = src.readParcelable<TextCookie>(TextCookie::class.java.classLoader)
                    // Throws if the parcel holds null where a tagged cookie was expected.
                    cookies.add(cookie!!)
                }

                1 -> {
                    val cookie = src.readParcelable<SvgCookies>(SvgCookies::class.java.classLoader)
                    cookies.add(cookie!!)
                }

                else -> {
                    // no op
                }
            }

        }
        pageCookies = cookies
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeInt(width)
            writeInt(height)
            // Only the two written kinds are counted, so the count matches the tagged entries. For
            // example [text, other, svg] writes count 2, then tag 0 and tag 1.
            writeInt(pageCookies.count { it is TextCookie || it is SvgCookies })
            for (cookie in pageCookies) {
                if (cookie is TextCookie) {
                    writeInt(0)
                    writeParcelable(cookie, flags)
                } else if (cookie is SvgCookies) {
                    writeInt(1)
                    writeParcelable(cookie, flags)
                }
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OverlayPage> {
        override fun createFromParcel(source: Parcel): OverlayPage {
            return OverlayPage(source)
        }

        override fun newArray(size: Int): Array<OverlayPage?> {
            return arrayOfNulls(size)
        }
    }
}

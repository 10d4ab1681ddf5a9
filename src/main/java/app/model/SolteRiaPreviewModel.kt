/*
 * Groups an original bitmap, an optional foreground mask and a SolteRiaCookies value. Equality and
 * hashCode delegate to each field's own equals and hashCode. A null mask matches only another null
 * mask and hashes as 0.
 */
package app.model

import android.graphics.Bitmap

import com.ixlevia.telmelix.data.cookie.SolteRiaCookies

class SolteRiaPreviewModel(
    val original: Bitmap,
    val foregroundMask: Bitmap?,
    val cookies: SolteRiaCookies,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SolteRiaPreviewModel

        if (original != other.original) return false
        if (foregroundMask != other.foregroundMask) return false
        if (cookies != other.cookies) return false

        return true
    }

    override fun hashCode(): Int {
        var result = original.hashCode()
        result = 31 * result + (foregroundMask?.hashCode() ?: 0)
        result = 31 * result + cookies.hashCode()
        return result
    }
}

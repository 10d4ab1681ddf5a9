package bitmapext

import android.graphics.Bitmap

/** This bitmap as the editor works on it: mutable ARGB_8888, copied when it is not already. */
fun Bitmap.normalized(): Bitmap =
    if (config == Bitmap.Config.ARGB_8888 && isMutable) this else copy(Bitmap.Config.ARGB_8888, true)

package app.shift

import android.content.res.Resources
import android.util.TypedValue
import com.ixlevia.posters.utils.shift.ShiftOffset

/** One shift step: one density-independent pixel along each axis, in pixels. */
fun createShiftOffset(): ShiftOffset {
    val step = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, Resources.getSystem().displayMetrics)
    return ShiftOffset(step, step)
}

package shift

import android.content.res.Resources
import android.util.TypedValue
import com.ixlevia.posters.utils.shift.ShiftOffset

/**
 * The size of one shift step: one density-independent pixel along each axis, in pixels.
 */
object ShiftManager {

    @JvmStatic
    fun createOffset(): ShiftOffset {
        val step = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 1f, Resources.getSystem().displayMetrics
        )
        return ShiftOffset(step, step)
    }
}

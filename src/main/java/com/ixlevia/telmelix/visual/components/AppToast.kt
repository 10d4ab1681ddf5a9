package com.ixlevia.telmelix.visual.components

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.Toast
import androidx.annotation.StringRes

/**
 * Short messages shown over the current screen. A view given as the anchor lends its context; a
 * message shown at the bottom is lifted above the bottom bars.
 */
object AppToast {

    enum class Duration(val toastLength: Int) {
        SHORT(Toast.LENGTH_SHORT),
        LONG(Toast.LENGTH_LONG)
    }

    @JvmStatic
    @JvmOverloads
    fun show(
        context: Context?,
        message: CharSequence?,
        gravity: Int = Gravity.BOTTOM,
        duration: Duration = Duration.SHORT
    ) {
        if (context == null || message.isNullOrEmpty()) return
        val toast = Toast.makeText(context.applicationContext, message, duration.toastLength)
        val yOffset = if (gravity and Gravity.VERTICAL_GRAVITY_MASK == Gravity.BOTTOM) {
            (context.resources.displayMetrics.density * BOTTOM_OFFSET_DP).toInt()
        } else 0
        toast.setGravity(gravity, 0, yOffset)
        toast.show()
    }

    @JvmStatic
    @JvmOverloads
    fun show(
        context: Context?,
        @StringRes message: Int,
        gravity: Int = Gravity.BOTTOM,
        duration: Duration = Duration.SHORT
    ) {
        if (context == null) return
        show(context, context.getString(message), gravity, duration)
    }

    @JvmStatic
    fun show(context: Context?, message: CharSequence?, duration: Duration) =
        show(context, message, Gravity.BOTTOM, duration)

    @JvmStatic
    fun show(context: Context?, @StringRes message: Int, duration: Duration) =
        show(context, message, Gravity.BOTTOM, duration)

    @JvmStatic
    @JvmOverloads
    fun show(
        anchor: View?,
        message: CharSequence?,
        gravity: Int = Gravity.BOTTOM,
        duration: Duration = Duration.SHORT
    ) = show(anchor?.context, message, gravity, duration)

    @JvmStatic
    @JvmOverloads
    fun show(
        anchor: View?,
        @StringRes message: Int,
        gravity: Int = Gravity.BOTTOM,
        duration: Duration = Duration.SHORT
    ) = show(anchor?.context, message, gravity, duration)

    private const val BOTTOM_OFFSET_DP = 64f
}

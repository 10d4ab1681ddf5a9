package app.glide.bitmap

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.text.TextPaint
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.ThemeUtils

/**
 * Object responsible for drawing a watermark on a Bitmap.
 */
object WatermarkDrawer {
    // Private properties to hold reusable objects
    private val textPaint: TextPaint = TextPaint()
    private var textColor: Int
    private var bandHeight: Int

    // Initialization block. Runs once when the WatermarkDrawer object is first accessed.
    init {
        // Configure the Paint object once
        val resources = AppCore.getAppContext().resources
        // getDimension returns pixels, so the text size is already scaled for the screen density.
        textPaint.textSize = resources.getDimension(R.dimen.text_size_regular)

        // Get the color resources once and store them
        textColor = ThemeUtils.getColor(AppCore.getAppContext(), R.color.button_text)
        bandHeight = resources.getDimensionPixelSize(R.dimen.band_height)
    }

    /**
     * Draws a watermark with the given name on a bitmap.
     * This method is thread-safe.
     *
     * @param name The text to draw.
     * @param bitmap The bitmap to draw on.
     */
    @JvmStatic
    @Synchronized
    fun drawWatermark(name: String, bitmap: Bitmap) {
        // Measure the text width
        val textWidth = textPaint.measureText(name)

        // Semi-transparent band color
        textPaint.color = textColor
        // Must follow the color assignment, because setting color also resets alpha. 90 of 255
        // gives a band about 35% opaque.
        textPaint.alpha = 90

        // The Canvas draws straight into the caller's bitmap, so the bitmap must be mutable and is
        // changed in place.
        val canvas = Canvas(bitmap)
        canvas.drawRect(
            0f,
            bitmap.height - bandHeight.toFloat(),
            bitmap.width.toFloat(),
            bitmap.height.toFloat(),
            textPaint
        )
        // Opaque white replaces the band's alpha, so the text is drawn fully opaque.
        textPaint.color = Color.WHITE
        // The baseline sits textSize below the band's top. For example, height 200, band 60 and
        // textSize 30 give a baseline at y 170. Text wider than the bitmap gets a negative x and
        // is clipped.
        canvas.drawText(
            name,
            (bitmap.width - textWidth) / 2,
            bitmap.height - (bandHeight - textPaint.textSize),
            textPaint
        )
    }
}

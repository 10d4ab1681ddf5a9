/*
 * Shows a progress drawable with a percent number, taking text size, colour, subtext scale and
 * drawable from styled attributes at construction. show() and hide() change visibility either at
 * once or after showDelay or minHideDelay milliseconds through posted runnables. pendingVisibility
 * records which change is queued, so a repeated call does not restart its timer, and an opposite
 * call cancels the queued change.
 */
package com.ixlevia.telmelix.visual.components

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

import app.resources.ColorRes2
import app.resources.DimenRes
import app.resources.ResStyleable
import app.resources.ResourceIds
import databinding.PercentProgressBarBinding

import com.ixlevia.telmelix.utils.ThemeUtils

class PercentProgressBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * -1 means nothing is queued; otherwise it holds the VISIBLE or GONE value waiting to be
     * applied.
     */
    private var pendingVisibility = -1
    private val binding = PercentProgressBarBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * Values of 0 or below make the change happen synchronously.
     */
    var showDelay: Int = 0
    var minHideDelay: Int = 0

    init {
        val a =
            context.obtainStyledAttributes(
                attrs,
                ResStyleable.PercentProgressBar,
                defStyleAttr,
                0
            )
        val textSize =
            a.getDimension(ResStyleable.PercentProgressBar_textSize, resources.getDimension(DimenRes.percent_progress_text_size))
        val textColor = a.getColor(
            ResStyleable.PercentProgressBar_textColor,
            ContextCompat.getColor(context, ColorRes2.percent_progress_text_color)
        )
        // Subtext size is textSize times this factor, e.g. 40px × 0.6 = 24px.
        val subtextRelSize = a.getFloat(ResStyleable.PercentProgressBar_subtextRelativeSize, 0.6f)

        val progressDrawableId =
            a.getResourceId(ResStyleable.PercentProgressBar_progressDrawable, ResourceIds.percent_progress_drawable)

        // All attribute values are read before recycling, since the array must not be used
        // afterwards.
        a.recycle()

        binding.progressBar.progressDrawable =
            ThemeUtils.getDrawable(context, progressDrawableId)
        // getDimension already returned pixels, so PX avoids scaling the size a second time.
        binding.percentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        binding.percentText.setTextColor(textColor)
        binding.percentSubText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * subtextRelSize)
        binding.percentSubText.setTextColor(textColor)
    }

    fun hide() {
        // Already hidden: a queued show is cancelled so the bar does not appear later.
        if (visibility != VISIBLE) {
            removeCallbacks(showRunnable)
            pendingVisibility = -1
            return
        }

        // A hide is already queued; returning keeps the original delay instead of restarting it.
        if (pendingVisibility == GONE) {
            return
        }

        pendingVisibility = GONE
        removeCallbacks(showRunnable)

        // With minHideDelay 500 the bar stays up 500 ms, unless show() removes hideRunnable first.
        if (minHideDelay > 0) {
            removeCallbacks(hideRunnable)
            postDelayed(hideRunnable, minHideDelay.toLong())
        }
        else {
            hideRunnable.run()
        }
    }

    fun show() {
        if (visibility == VISIBLE) {
            removeCallbacks(hideRunnable)
            pendingVisibility = -1
            return
        }

        // A show is already queued; its delay is not restarted.
        if (pendingVisibility == VISIBLE) {
            return
        }

        pendingVisibility = VISIBLE
        removeCallbacks(hideRunnable)

        if (showDelay > 0) {
            removeCallbacks(showRunnable)
            postDelayed(showRunnable, showDelay.toLong())
        }
        else {
            showRunnable.run()
        }
    }

    fun setProgress(progress: Int) {
        binding.progressBar.progress = progress
        // The text is the raw integer; the bar's maximum is not used to scale it.
        binding.percentText.text = progress.toString()
    }

    /**
     * Both runnables reset pendingVisibility so the next call starts fresh; they are assigned
     * after init, so init must not call show() or hide().
     */
    private val hideRunnable = Runnable {
        visibility = GONE
        pendingVisibility = -1
    }

    private val showRunnable = Runnable {
        visibility = VISIBLE
        pendingVisibility = -1
    }

    companion object
}

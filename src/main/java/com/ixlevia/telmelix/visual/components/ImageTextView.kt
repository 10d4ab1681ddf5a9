/*
 * A compound view that inflates a layout holding an image view and a text view, then configures
 * both once from styled XML attributes. The attribute array is read only inside init and recycled
 * at its end. Public setters forward to whichever child they affect. One piece of shared state,
 * the remembered max-lines value, lets single-line mode be turned off again without losing the
 * earlier limit.
 */
package com.ixlevia.telmelix.visual.components

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.FrameLayout

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import app.resources.ColorRes
import app.resources.HighlightStyles
import app.resources.IdResources
import app.resources.LayoutRes
import app.resources.ResStyleable
import app.resources.ResStyleable.IMAGE_ROTATION
import app.resources.ResStyleable.IMAGE_SRC
import app.resources.ResStyleable.IMAGE_TINT
import app.resources.ResStyleable.TEXT
import app.resources.ResStyleable.TEXT_ALL_CAPS
import app.resources.ResStyleable.TEXT_APPEARANCE
import app.resources.ResStyleable.TEXT_VISIBLE

class ImageTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = ColorRes.DEFAULT_STYLE_ATTR, defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    val textView: AppCompatTextView
    val imageView: AppCompatImageView

    // Max lines restored when single-line mode is turned off
    private var maxLines: Int = 0

    init {
        val array = context.obtainStyledAttributes(attrs, ResStyleable.ATTRS, defStyleAttr, 0)
        val text = array.getString(TEXT)
        val icon = array.getResourceId(IMAGE_SRC, 0)
        val textAppearance = array.getResourceId(TEXT_APPEARANCE, HighlightStyles.DEFAULT_TEXT_APPEARANCE)

        inflate(getContext(), LayoutRes.IMAGE_TEXT_VIEW, this)
        imageView = findViewById<AppCompatImageView>(IdResources.IMAGE_VIEW).also {
            // A resource id of 0 means the attribute was absent, so the image is left unchanged.
            if (icon != 0) {
                it.setImageResource(icon)
            }
            if (array.hasValue(IMAGE_TINT)) {
                it.imageTintList = array.getColorStateList(IMAGE_TINT)
            }

            it.rotation = array.getFloat(IMAGE_ROTATION, 0f)
        }

        // Throws IllegalStateException if the inflated layout has no text view with this id.
        textView = checkNotNull(findViewById<AppCompatTextView>(IdResources.TEXT_VIEW)).also {
            it.visibility = if (array.getBoolean(TEXT_VISIBLE, true)) VISIBLE else GONE

            // Checked with hasValue so that an absent attribute keeps the text view's own caps
            // setting.
            if (array.hasValue(TEXT_ALL_CAPS)) {
                it.isAllCaps = array.getBoolean(TEXT_ALL_CAPS, false)
            }

            if (text != null) {
                it.text = text
            }

            // Applied after caps and text, so anything the appearance defines can replace those
            // values.
            it.setTextAppearance(textAppearance)

            maxLines = it.maxLines
        }

        // Must come after every read from the array.
        array.recycle()
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)

        // Passed on so the children's state-dependent colours and drawables follow the container.
        textView.isEnabled = enabled
        imageView.isEnabled = enabled
    }

    fun setImageDrawable(drawable: Drawable?) {
        imageView.setImageDrawable(drawable)
    }

    fun setImageResource(@DrawableRes resId: Int) {
        imageView.setImageResource(resId)
    }

    fun setMaxLines(maxLines: Int) {
        textView.maxLines = maxLines
        this.maxLines = maxLines
    }

    fun setSingleLine(singleLine: Boolean) {
        // Turning single-line on does not change the stored value. For example, setMaxLines(3),
        // then setSingleLine(true) gives 1 line, and setSingleLine(false) restores 3.
        textView.maxLines = if (singleLine) 1 else maxLines
    }

    fun setText(text: String?) {
        textView.text = text
    }

    fun setText(@StringRes id: Int) {
        textView.setText(id)
    }
}

/*
 * A rounded card that shows a title and an optional tinted icon. Both are filled from the
 * card_title and card_icon XML attributes at inflation and can be changed later through setTitle
 * and updateIcon.
 */
package com.ixlevia.telmelix.visual.view

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.view.isVisible
import app.binding.TitleIconBinding
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.visual.layouts.RoundedConstraintLayout

class QuestionnaireCardView(context: Context, attrs: AttributeSet?) :
    RoundedConstraintLayout(context, attrs) {

    /**
     * This is declared before the init block, so the binding already exists when init calls
     * setTitle and updateIcon. The layout is inflated straight into this card.
     */
    private val binding = TitleIconBinding.inflateInto(LayoutInflater.from(context), this)

    init {
        val styleable: TypedArray =
            context.obtainStyledAttributes(attrs, R.styleable.QuestionnaireCardView)
        styleable.getString(R.styleable.QuestionnaireCardView_card_title)?.also(::setTitle)
        // A missing attribute yields -1, which updateIcon treats as no icon, so the image is
        // hidden.
        updateIcon(styleable.getResourceId(R.styleable.QuestionnaireCardView_card_icon, -1))
        styleable.recycle()
    }

    fun setTitle(text: String) {
        binding.title.text = text
    }

    fun updateIcon(
        @DrawableRes iconId: Int,
        @ColorInt iconTint: Int = -1
    ) {
        if (iconId > 0) {
            binding.icon.isVisible = true
            binding.icon.setImageResource(iconId)
            // Any tint other than 0 is applied. The default -1 is opaque white in ARGB, so leaving
            // out the tint still whitens the icon.
            if (iconTint != Color.TRANSPARENT) binding.icon.setColorFilter(
                iconTint, PorterDuff.Mode.SRC_ATOP
            )
        } else {
            binding.icon.isVisible = false
        }
    }
}

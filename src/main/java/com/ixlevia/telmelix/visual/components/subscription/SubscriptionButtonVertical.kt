/*
 * A vertical subscription option laid out as a radio row. Selection checks the radio button and
 * swaps the background, and the subtitle shows either the total price or its existing text
 * followed by a highlighted monthly price.
 */
package com.ixlevia.telmelix.visual.components.subscription

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.visual.components.RippleLinearLayout

import com.ixlevia.telmelix.utils.ThemeUtils

import app.binding.RadioOptionBinding

class SubscriptionButtonVertical @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RippleLinearLayout(context, attrs, defStyleAttr) {

    private val binding: RadioOptionBinding =
        RadioOptionBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        isClickable = true
        isFocusable = true
        // Taps on the radio button are forwarded to this view's own click listener, so the row and
        // its button act as one target.
        binding.radioButton.setOnClickListener { callOnClick() }
    }

    fun setDiscountPrice(discount: Int) {
        binding.discountTextView.text = context.getString(R.string.subscription_discount, discount.toString())
    }

    fun setDiscountPriceVisibility(visible: Boolean) {
        binding.discountTextView.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    fun setPricePerMonth(price: String?) {
        if (price == null) return
        // This appends to whatever the subtitle already holds, so it must be called after
        // setTotalPrice, which replaces the text. A second call appends the price again.
        val trialText = binding.subtitleText.text.toString()
        val builder = SpannableStringBuilder(trialText)
        // The span starts at the old text length, e.g. 10, and covers the space and the appended
        // price to the end, leaving the earlier text uncolored.
        val startPosition = builder.length
        val secondColor = ThemeUtils.resolveColor(context, R.attr.colorAccent)
        builder.append(" ").append(context.getString(R.string.subscription_price_per_month, price))
        builder.setSpan(
            ForegroundColorSpan(secondColor), startPosition, builder.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        binding.subtitleText.text = builder
    }

    fun setTotalPrice(price: String) {
        binding.subtitleText.text = price
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        binding.radioButton.isChecked = selected
        binding.root.setBackgroundResource(
            if (selected) R.drawable.button_bg_premium_subscription_active
            else R.drawable.button_bg_premium_subscription_inactive
        )
    }
}

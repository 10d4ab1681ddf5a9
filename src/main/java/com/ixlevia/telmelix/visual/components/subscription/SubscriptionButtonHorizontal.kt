/*
 * A horizontal subscription option that inflates its text layout into itself and exposes setters
 * that write the discount, per-month and total prices into the bound views. Selection swaps the
 * container background.
 */
package com.ixlevia.telmelix.visual.components.subscription

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import com.ixlevia.telmelix.R

import app.binding.TextItemBinding

class SubscriptionButtonHorizontal @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val binding: TextItemBinding =
        TextItemBinding.inflate(LayoutInflater.from(context), this, true)

    fun setDiscountPrice(discount: Int) {
        binding.discountTextView.text = context.getString(R.string.subscription_discount, discount.toString())
    }

    fun setDiscountPriceVisibility(visible: Boolean) {
        // INVISIBLE keeps the discount text's space, so the layout does not shift when the text is
        // hidden.
        binding.discountTextView.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    fun setPricePerMonth(price: String) {
        binding.priceDescTextView.text = price
    }

    fun setPricePerMonthVisibility(visible: Boolean) {
        // The divider and the monthly price are hidden together and collapse with GONE.
        binding.viewDivider.visibility = if (visible) View.VISIBLE else View.GONE
        binding.priceDescTextView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setTotalPrice(price: String) {
        binding.valueText.text = price
    }

    override fun setSelected(selected: Boolean) {
        // super runs first, so the view's selected state is updated before the background changes.
        super.setSelected(selected)
        binding.linearContainer.setBackgroundResource(
            if (selected) R.drawable.button_bg_premium_subscription_active
            else R.drawable.button_bg_premium_subscription_inactive
        )
    }
}

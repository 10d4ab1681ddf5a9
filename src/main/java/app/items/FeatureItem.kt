/*
 * Renders one feature tile in a FastAdapter list. The view holder is sized to the given width and
 * height once, when it is created. Each bind sets the root view id, the icon, the highlight
 * registration and the wrapped caption. The limited-time badge and the lock icon are worked out
 * together from featureState, the pack id stored under the operation's credits key, and isLocked.
 * This happens only while the pack manager reports a limited-time offer; otherwise both stay
 * hidden.
 */
package app.items

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import app.binding.HighlightOverlayBinding
import app.highlight.HighlightManager2
import app.resources2.ListItemsAdapter
import com.mikepenz.fastadapter.binding.AbstractBindingItem
import bindingitems.BindingItemHolder
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.utils.RemoteFeatureDialogHelper
import com.ixlevia.telmelix.utils.TextWrapCache
import com.ixlevia.telmelix.utils.config.FeatureState

class FeatureItem(
    private val id: Int,
    private val textRes: Int,
    private val drawableRes: Int,
    private var customWidth: Int,
    private var customHeight: Int,
    private val isLocked: Boolean,
    private val operationId: Int,
    private val featureState: FeatureState?
): AbstractBindingItem<HighlightOverlayBinding>() {
    override val type: Int
        get() = R.id.adapter_item_id

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): HighlightOverlayBinding =
        HighlightOverlayBinding.inflate(inflater, parent, false)

    /**
     * Sizing happens only when a holder is created, so bindView never resizes a recycled view for
     * a different item.
     */
    override fun getViewHolder(viewBinding: HighlightOverlayBinding): BindingItemHolder<HighlightOverlayBinding> {
        val holder = super.getViewHolder(viewBinding)
        holder.itemView.updateLayoutParams {
            width = customWidth
            height = customHeight
        }
        return holder
    }

    override fun bindView(binding: HighlightOverlayBinding, payloads: List<Any>) {
        binding.root.id = id
        binding.secondImage.setImageResource(drawableRes)
        // The highlight is registered under the adapter class's simple name together with this
        // item's id.
        HighlightManager2.getInstance().bindHighlight(
            binding.highlight,
            ListItemsAdapter::class.java.simpleName,
            id
        )

        binding.textView.text = TextWrapCache.getCachedString(textRes) {
            TextWrapCache.wrapTextToWidth(binding.textView, textRes)
        }
        // Selecting the TextView is what lets a marquee ellipsize scroll, if the layout uses one.
        binding.textView.isSelected = true

        if (AppCore.getPackManager<PackItem<*>, Any>().isLimitedTimeOffer) {
            val creditsVisible: Boolean
            val lockVisible: Boolean
            val premiumEmptyVisible: Boolean
            if (featureState == null) {
                creditsVisible = false
                lockVisible = false
                premiumEmptyVisible = false
            } else {
                // With credits, a missing settings key gives -1. A stored pack id above 0, such as
                // 3, shows the badge, exactly 0 shows the lock, and any negative id shows neither.
                if (featureState.hasCredits()) {
                    val settingsKey = RemoteFeatureDialogHelper.getCreditsSettingsKey(operationId)
                    val creditsPackId = if (settingsKey != null) AppCore.getPreferences().getPackIdByKey(settingsKey) else -1
                    creditsVisible = creditsPackId > 0
                    lockVisible = creditsPackId == 0
                    premiumEmptyVisible = false
                } else {
                    creditsVisible = false
                    lockVisible = false
                    // Without credits, only an empty featureState key marks the tile as premium.
                    premiumEmptyVisible = featureState.key.isEmpty()
                }
            }

            // isLocked alone can make the tile premium, even when featureState is null.
            val premiumVisible = premiumEmptyVisible || lockVisible || isLocked

            binding.viewFreeForLimitedTime.isVisible = creditsVisible
            // The lock is hidden while the feature is free for a limited time
            binding.iconLock.isVisible = !creditsVisible && premiumVisible
        } else {
            binding.viewFreeForLimitedTime.isGone = true
            binding.iconLock.isGone = true
        }
    }
}

/*
 * Shows one titled banner with an instrument row beneath it and reports a tap on that row to an
 * InstrumentListener. setup stores the content, loads the banner and fills in the instrument icon
 * and title. For non-premium users it also chooses between a credits badge and a lock based on the
 * remote instrument config. handleClick reads the stored content, so taps before setup do nothing;
 * it copies the instrument's InstrumentInfo, records the category for certain instruments, and
 * passes the copy and the banner URL on.
 */
package com.ixlevia.telmelix.main.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import app.config.InstrumentConfigResolver
import app.glide.bitmap.ShimmerPlaceholder
import app.instrument.InstrumentListener
import com.bumptech.glide.Glide
import com.ironsource.sdk.mediation.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.main.InstrumentInfo
import com.ixlevia.telmelix.utils.RemoteFeatureDialogHelper
import com.ixlevia.telmelix.utils.config.AppRemoteConfig
import com.ixlevia.telmelix.utils.config.content.ConfigTabContentInstrumentWithBanner

class InstrumentWithBannerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    var onInstrumentWithBannerClickListener: InstrumentListener? = null
    /**
     * Set by setup and read by handleClick; null until the first setup.
     */
    private var content: ConfigTabContentInstrumentWithBanner? = null
    private val titleView: AppCompatTextView
    private val bannerImage: AppCompatImageView
    private val instrumentIcon: AppCompatImageView
    private val instrumentTitleView: AppCompatTextView
    private val badgeView: View
    private val lockView: View

    init {
        orientation = VERTICAL
        inflate(context, R.layout.instrument_with_banner_view, this)

        titleView = findViewById(R.id.title_view)
        bannerImage = findViewById(R.id.banner_view)
        instrumentIcon = findViewById(R.id.instrument_icon)
        instrumentTitleView = findViewById(R.id.instrument_title_view)
        badgeView = findViewById(R.id.badge_view)
        lockView = findViewById(R.id.lock_view)
        // Only the instrument row is clickable; taps on the banner or the title start no
        // selection.
        findViewById<View>(R.id.instrument).setOnClickListener { handleClick(it) }
    }

    private fun handleClick(v: View) {
        val content = content ?: return
        val instrument = content.instrument
        val config = InstrumentInfo.fromName(instrument).copy()

        // Tab-based instruments store a non-null category id as ACTIVE_TAB_ID in preferences,
        // video_effects puts a non-empty SKU into the config's bundle, and other names pass
        // through unchanged.
        when (instrument) {
            "effects", "frames", "pip", "brush", "smart" -> {
                content.instrumentCategoryId?.let {
                    AppCore.getPreferences().putInt("ACTIVE_TAB_ID", it.toInt())
                }
            }

            "video_effects" -> {
                if (!content.instrumentCategorySku.isNullOrEmpty()) {
                    config.getBundle().putString("ACTIVE_CATEGORY_SKU", content.instrumentCategorySku)
                }
            }
        }
        onInstrumentWithBannerClickListener?.onInstrumentSelected(config, content.bannerUrl)
    }

    private fun setTitle(banner: ConfigTabContentInstrumentWithBanner) {
        val title = banner.getTitle(context)
        titleView.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        titleView.text = title
    }

    fun setup(content: ConfigTabContentInstrumentWithBanner) {
        this.content = content

        setTitle(content)
        // The banner URL is loaded as it is, with a shimmer drawable shown until the image
        // arrives.
        Glide.with(bannerImage)
            .load(content.bannerUrl)
            .placeholder(ShimmerPlaceholder.createDrawable())
            .into(bannerImage)

        val config = InstrumentInfo.fromName(content.instrument)
        instrumentIcon.setImageResource(config.drawableId)
        // A title supplied by the content wins; when it is null, the string resource of the
        // InstrumentInfo is used.
        instrumentTitleView.text = content.getInstrumentTitle(bannerImage.context)
            ?: bannerImage.context.getString(config.stringId)

        // Premium users see neither the badge nor the lock.
        if (!AppCore.isPremium()) {
            var showCredits = false
            var needed = false
            var showLock = false

            val featureState = InstrumentConfigResolver(AppCore.getTemplates().getConfig(false) as AppRemoteConfig)
                .findInstrumentConfig(config.name)

            // With no config for the instrument, neither the badge nor the lock is shown.
            if (featureState == null) {
                showLock = false
            } else {
                if (featureState.hasCredits()) {
                    // For example, 3 credits shows the badge, 0 marks the feature as needed and
                    // shows the lock, and a negative count shows neither.
                    val credits = RemoteFeatureDialogHelper.getCreditsForInstrument(config.name)
                    showCredits = credits > 0
                    needed = credits == 0
                } else {
                    // For a feature without credits, the lock shows only when the key text is
                    // empty.
                    showLock = featureState.getKeyText().isEmpty()
                }
            }
            // The credits badge replaces the lock; the lock shows only for used-up credits or a missing key
            badgeView.visibility = if (showCredits) View.VISIBLE else View.GONE
            lockView.visibility = if (!showCredits && (showLock || needed)) View.VISIBLE else View.GONE
        } else {
            badgeView.visibility = View.GONE
            lockView.visibility = View.GONE
        }
    }
}

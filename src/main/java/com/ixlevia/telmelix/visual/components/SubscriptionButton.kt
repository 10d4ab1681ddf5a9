/*
 * Builds a clickable, focusable compound view by inflating its layout into itself, then looking up
 * four text views and giving them fixed text colour state lists and a background drawable. All
 * setup happens once in the constructor. The four view references are private and are not used
 * again in this class after init.
 */
package com.ixlevia.telmelix.visual.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import app.resources.ColorRes2
import app.resources.IdResources
import app.resources.LayoutRes
import app.resources.ResourceIds

class SubscriptionButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr) {
  private val titleView: TextView
  private val subtitleView: TextView
  private val badgeView: TextView
  private val footerView: TextView

  init {
    // Passing this as root with attachToRoot true makes the inflated layout children of this view,
    // so the findViewById calls below search inside it and must run after this inflation.
    LayoutInflater.from(context).inflate(LayoutRes.subscription_button, this, true)
    titleView = findViewById(IdResources.title_text)
    subtitleView = findViewById(IdResources.subtitle_text)
    badgeView = findViewById(IdResources.badge_text)
    footerView = findViewById(IdResources.footer_text)

    titleView.setTextColor(ContextCompat.getColorStateList(context, ColorRes2.subscription_primary_text))
    subtitleView.setTextColor(ContextCompat.getColorStateList(context, ColorRes2.subscription_primary_text))
    badgeView.setTextColor(ContextCompat.getColorStateList(context, ColorRes2.subscription_secondary_text))
    footerView.setTextColor(ContextCompat.getColorStateList(context, ColorRes2.subscription_secondary_text))

    background = ContextCompat.getDrawable(context, ResourceIds.subscription_button_background)
    isClickable = true
    isFocusable = true
  }
}

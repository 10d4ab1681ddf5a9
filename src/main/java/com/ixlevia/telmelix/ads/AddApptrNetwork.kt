package com.ixlevia.telmelix.ads

import androidx.recyclerview.widget.RecyclerView
import app.adapters.BindableViewHolder

/**
 * Stand-in for the AddApptr (AATKit) ad controller, an ad service that is not rebuilt here: it
 * loads no ad, so banners stay empty, the ad state stays "no ad" and every other hook keeps
 * BaseAdController's behaviour.
 */
class AddApptrNetwork : BaseAdController() {
    override fun bindViewHolder(holder: RecyclerView.ViewHolder?) {
        (holder as? BindableViewHolder<*>)?.unbind()
    }
}

/*
 * Card row for one pack in an add-on list, driven entirely by bind. bind derives a State from its
 * two flags, then wires the image and action button to AddOnsListener, then colors the card and
 * frame from that state. The mode decides the action button's icon, and STATE_ADDED hides that
 * button. Colors come from the app context once and are shared by all instances.
 */
package com.ixlevia.telmelix.utils.packs.marketing.visual.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.visual.components.AddOnsListElement
import app.addons.AddOnsListener
import app.marketing.PackEventLogger

class PackEventAddOnsListElement(
    context: Context,
    val listener: AddOnsListener,
    val mode: PackEventAddOnsOptions
) : AddOnsListElement(context) {

    enum class State {
        STATE_DEFAULT,
        STATE_SELECTED,
        STATE_ADDED
    }

    /**
     * Changed only by updateState during bind; it stays at its last value when bind gets a null
     * item.
     */
    private var state: State = State.STATE_DEFAULT

    /**
     * Resolved once from the application context when the class is first used, so every row shares
     * these values.
     */
    companion object {
        private var defaultCardColor = AppCore.getAppContext().resources.getColor(R.color.primary_dark_material_light)
        private var defaultFrameColor = AppCore.getAppContext().resources.getColor(R.color.primary_dark_material_dark)
        private var selectedColor = AppCore.getAppContext().resources.getColor(R.color.secondary_positive)
        private var addedColor = AppCore.getAppContext().resources.getColor(R.color.green)
    }

    /**
     * Looked up once at construction and nullable, so every use goes through a null-safe call.
     */
    private val imageView: ImageView?
    private var buttonView: ImageView?
    private var frameView: View?

    init {
        imageView = findViewById(R.id.pack_icon)
        buttonView = findViewById(R.id.action_button)
        frameView = findViewById(R.id.frame_view)
    }

    override fun onClick(v: View) {
        PackEventLogger.log("override fun PackEventAddOnsListElement.onClick(v: View)")
    }

    /**
     * Selected and added states use one color for both card and frame; only the default state has
     * separate card and frame colors.
     */
    private fun applyCardColor() {
        val cardColor = when (this@PackEventAddOnsListElement.state) {
            PackEventAddOnsListElement.State.STATE_DEFAULT -> defaultCardColor
            PackEventAddOnsListElement.State.STATE_SELECTED -> selectedColor
            PackEventAddOnsListElement.State.STATE_ADDED -> addedColor
        }
        setCardBackgroundColor(cardColor)
        frameView?.let {
            val frameColor = when (this@PackEventAddOnsListElement.state) {
                PackEventAddOnsListElement.State.STATE_DEFAULT -> defaultFrameColor
                PackEventAddOnsListElement.State.STATE_SELECTED -> selectedColor
                PackEventAddOnsListElement.State.STATE_ADDED -> addedColor
            }
            it.setBackgroundColor(frameColor)
        }
    }

    private fun bindClickListeners(pack: PackItem<*>) {
        // Action 0: image clicked, action 1: mode button clicked
        imageView?.setOnClickListener {
            PackEventLogger.log("fun PackEventAddOnsListElement.onElementClick(): IMAGE, packId: ${pack.packId}")
            listener.onPackAction(this, 0, pack)
        }
        // In STATE_ADDED the button is hidden and not rewired, so only the default and selected
        // states get a new click listener.
        when (state) {
            State.STATE_DEFAULT, State.STATE_SELECTED -> {
                buttonView?.let {
                    it.setOnClickListener {
                        PackEventLogger.log("fun PackEventAddOnsListElement.onElementClick(): BUTTON \"${mode.modeName}\", packId: ${pack.packId}")
                        listener.onPackAction(this, 1, pack)
                    }
                    // MODE_SELECT shows the apply icon, and every other mode shows the delete
                    // icon.
                    it.setImageResource(if (mode == PackEventAddOnsOptions.MODE_SELECT) R.drawable.ic_apply else R.drawable.ic_delete)
                    it.visibility = View.VISIBLE
                }
            }
            State.STATE_ADDED -> {
                buttonView?.let { it.visibility = View.INVISIBLE }
            }
        }
    }

    /**
     * Added wins over selected: isSelected true with isAdded true gives STATE_ADDED.
     */
    private fun updateState(isSelected: Boolean, isAdded: Boolean) {
        state = when {
            isAdded -> State.STATE_ADDED
            isSelected -> State.STATE_SELECTED
            else -> State.STATE_DEFAULT
        }
    }

    /**
     * updateState must run before the other two calls because both read state; a null item still
     * goes to super.bind but leaves state, listeners and colors untouched.
     */
    fun bind(item: PackItem<*>?, isSelected: Boolean, isAdded: Boolean) {
        super.bind(item)
        item?.let {
            updateState(isSelected, isAdded)
            bindClickListeners(it)
            applyCardColor()
        }
    }

    /**
     * Empty override, so listeners set on the card itself have no effect and clicks arrive only
     * through the image and action button.
     */
    override fun setOnClickListener(listener: OnClickListener?) {}
}

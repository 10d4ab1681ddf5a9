package ui

import ads.manager.view.AdViewManager
import ads.manager.view.DrawableIds
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout

/**
 * Builds the close button that the resized, sticky and companion ads put on the top-right corner
 * of the ad web view.
 */
object ButtonFactory {
    private const val BUTTON_SIZE_DP = 24

    fun create(manager: AdViewManager, anchor: View?): Button {
        val button = Button(manager.context)
        button.text = ""
        button.setBackgroundResource(DrawableIds.closeIcon)
        val size = (BUTTON_SIZE_DP * manager.density).toInt()
        val params = RelativeLayout.LayoutParams(size, size)
        if (anchor != null && anchor.id != View.NO_ID) {
            params.addRule(RelativeLayout.ALIGN_TOP, anchor.id)
            params.addRule(RelativeLayout.ALIGN_RIGHT, anchor.id)
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        }
        button.layoutParams = params
        return button
    }

    fun createButton(manager: AdViewManager, anchor: View?): Button = create(manager, anchor)
}

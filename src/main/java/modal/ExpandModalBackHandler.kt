/*
 * Each back press in the expand ad modal closes it through the activity, with the callback enabled
 * from creation.
 */
package modal

import androidx.activity.OnBackPressedCallback
import com.zendelia.visx.sdk.adview.modal.VisxExpandAdModalActivity

class ExpandModalBackHandler(private val activity: VisxExpandAdModalActivity) : OnBackPressedCallback(true) {

    override fun handleOnBackPressed() {
        activity.closeModal()
    }

}

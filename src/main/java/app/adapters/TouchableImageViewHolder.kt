/*
 * A plain RecyclerView holder for an image on a themed background. It listens for touches on its
 * image. For views with the ids `center`, `left` or `right`, it shows a pressed state while the
 * finger is down and fires a click on release. Every event is then passed on to the view's own
 * touch handling.
 */
package app.adapters

import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.resources.R
import com.ixlevia.telmelix.utils.ThemeUtils

class TouchableImageViewHolder(
    view: View,
) : RecyclerView.ViewHolder(view), View.OnTouchListener {
    val imageView: ImageView = view.findViewById(R.id.image_view)
    val overlay: View = view.findViewById(R.id.highlighted_view)

    init {
        itemView.setBackgroundColor(ThemeUtils.getAttributeColor(view.context, R.attr.colorItemBackground))
        imageView.setOnTouchListener(this)
        // CENTER draws the image at its own size in the middle of the view, without scaling it.
        imageView.scaleType = ImageView.ScaleType.CENTER
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (v.id == R.id.center || v.id == R.id.left || v.id == R.id.right) {
            // ACTION_DOWN sets pressed. ACTION_UP clicks and then clears pressed. Any other
            // action, such as a move or a cancel, also clears it.
            v.isPressed = when (event.action) {
                MotionEvent.ACTION_DOWN -> true
                MotionEvent.ACTION_UP -> {
                    v.performClick()
                    false
                }
                else -> false
            }
        }
        // Returning the view's own result lets its normal touch handling run after the pressed
        // state is set.
        return v.onTouchEvent(event)
    }
}

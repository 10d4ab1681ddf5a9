/*
 * Shows a bottom-docked dialog for editing a first corner (X1, Y1), the distance from it to a
 * second corner, and an optional text size. Starting values come from the argument bundle built by
 * newInstance. After that, TextBounds events replace them, but only between onResume and onPause,
 * while the fragment is registered on the default EventBus. Clicks on the step buttons change a
 * field by one and then post an Offset built from X1 and Y1. Text size steps also post a
 * TextSizeHolder, and the show and hide buttons post FlipState events.
 */
package com.ixlevia.telmelix.visual.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.ixlevia.telmelix.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import text.layout.TextBounds
import ui.geometry.FlipState
import ui.geometry.Offset
import ui.geometry.TextSizeHolder

class CoordinatesEditDialogFragment : DialogFragment(), OnClickListener {

    private lateinit var viewX1: EditText
    private lateinit var viewX2: EditText
    private lateinit var viewX3: EditText
    private lateinit var viewY1: EditText
    private lateinit var viewY2: EditText

    /**
     * Difference between the second and first corner, written in onCreateView and
     * updateCoordinates. For example, X1 = 10 and X2 = 60 gives 50.
     */
    private var deltaX = 0f
    private var deltaY = 0f

    private fun postShowEvent(view: View?) {
        EventBus.getDefault().post(FlipState(true, false))
    }

    private fun postHideEvent(view: View?) {
        EventBus.getDefault().post(FlipState(false, true))
    }

    /**
     * Makes the dialog full width with the fixed height from the dimension resource, pinned to the
     * bottom edge. Dimming is cleared so the content behind stays visible. Returns without effect
     * when the dialog has no window.
     */
    private fun applyWindowLayout() {
        val window = dialog?.window ?: return
        val screenHeight = resources.getDimensionPixelSize(R.dimen.coordinates_edit_dialog_height)
        val dialogWidth = WindowManager.LayoutParams.MATCH_PARENT

        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(window.attributes)
        layoutParams.width = dialogWidth
        layoutParams.height = screenHeight
        layoutParams.gravity = Gravity.BOTTOM
        layoutParams.y = 0
        window.attributes = layoutParams

        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }

    /**
     * Overwrites every field, including any unsent typed edits. For example, x1 = 10 and x3 = 60
     * put 10 in viewX1 and 50 in viewX2. The textSize argument goes into viewX3.
     */
    private fun updateCoordinates(x1: Float, y1: Float, x3: Float, y3: Float, textSize: Float) {
        deltaX = x3 - x1
        deltaY = y3 - y1
        viewX1.setText(x1.toString())
        viewY1.setText(y1.toString())
        viewX2.setText(deltaX.toString())
        viewY2.setText(deltaY.toString())
        viewX3.setText(textSize.toString())
    }

    /**
     * Each step parses the current field text, adds or subtracts one, and writes the result back.
     * For example, "12.0" becomes "13.0". Buttons with no matching branch, such as done, still
     * reach the Offset post below.
     */
    override fun onClick(v: View) {
        try {
            when (v.id) {
                R.id.x_up -> viewX1.setText((viewX1.text.toString().toFloat() + 1).toString())
                R.id.x_up2 -> viewX2.setText((viewX2.text.toString().toFloat() + 1).toString())
                // Text size steps post the new value right away, so listeners do not have to wait
                // for Offset.
                R.id.x_up3 -> {
                    viewX3.setText((viewX3.text.toString().toFloat() + 1).toString())
                    val textSize = viewX3.text.toString().toFloat()
                    EventBus.getDefault().post(TextSizeHolder(textSize))
                }
                R.id.y_up -> viewY1.setText((viewY1.text.toString().toFloat() + 1).toString())
                R.id.y_up2 -> viewY2.setText((viewY2.text.toString().toFloat() + 1).toString())
                R.id.x_down -> viewX1.setText((viewX1.text.toString().toFloat() - 1).toString())
                R.id.x_down2 -> viewX2.setText((viewX2.text.toString().toFloat() - 1).toString())
                R.id.x_down3 -> {
                    viewX3.setText((viewX3.text.toString().toFloat() - 1).toString())
                    val textSize = viewX3.text.toString().toFloat()
                    EventBus.getDefault().post(TextSizeHolder(textSize))
                }
                R.id.y_down -> viewY1.setText((viewY1.text.toString().toFloat() - 1).toString())
                R.id.y_down2 -> viewY2.setText((viewY2.text.toString().toFloat() - 1).toString())
            }
            // Offset is posted only when both fields parse. Otherwise, as for a step on a field that
            // does not parse, a toast is shown and nothing is posted.
            val x = viewX1.text.toString().toFloat()
            val y = viewY1.text.toString().toFloat()
            EventBus.getDefault().post(Offset(x, y))
        } catch (e: NumberFormatException) {
            Toast.makeText(context, "NumberFormatException $e", Toast.LENGTH_SHORT).show()
        }
        // This check sits outside the try, so done dismisses the dialog even when parsing failed
        // and only a toast was shown. The state-loss variant avoids an exception if this runs
        // after the state was saved.
        if (v.id == R.id.done) {
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.layer_coordinate_fragment_dialog, container, false)
        val handle = v.findViewById<View>(R.id.handle)
        handle.visibility = View.INVISIBLE
        val textSizeLayout = v.findViewById<View>(R.id.text_size_body_layout)
        // The bundle must have been set, as newInstance does; otherwise the non-null assertion
        // throws. A TEXT_SIZE of 0, including a missing key, hides the text size row.
        val textSize = arguments!!.getFloat("TEXT_SIZE", 0f)
        textSizeLayout.visibility = if (textSize == 0f) View.GONE else View.VISIBLE
        val x2 = arguments!!.getFloat("X2")
        deltaX = x2 - arguments!!.getFloat("X1")
        val y2 = arguments!!.getFloat("Y2")
        deltaY = y2 - arguments!!.getFloat("Y1")
        v.findViewById<View>(R.id.done).setOnClickListener(this)
        viewX1 = v.findViewById(R.id.left_body_ET)
        viewY1 = v.findViewById(R.id.right_body_ET)
        viewX2 = v.findViewById(R.id.top_body_ET)
        viewY2 = v.findViewById(R.id.bottom_body_ET)
        viewX3 = v.findViewById(R.id.text_size_body_ET)
        viewX1.setText(arguments!!.getFloat("X1").toString())
        viewY1.setText(arguments!!.getFloat("Y1").toString())
        viewX2.setText(deltaX.toString())
        viewY2.setText(deltaY.toString())
        viewX3.setText(arguments!!.getFloat("TEXT_SIZE", 0f).toString())
        // The difference fields cannot be typed into, but their step buttons still change them.
        viewX2.isEnabled = false
        viewY2.isEnabled = false
        // Show and hide use lambdas instead of this listener, so they post only FlipState and
        // never Offset.
        v.findViewById<View>(R.id.show).setOnClickListener { postShowEvent(it) }
        v.findViewById<View>(R.id.hide).setOnClickListener { postHideEvent(it) }
        v.findViewById<View>(R.id.x_down).setOnClickListener(this)
        v.findViewById<View>(R.id.x_up).setOnClickListener(this)
        v.findViewById<View>(R.id.y_down).setOnClickListener(this)
        v.findViewById<View>(R.id.y_up).setOnClickListener(this)
        v.findViewById<View>(R.id.x_down2).setOnClickListener(this)
        v.findViewById<View>(R.id.x_up2).setOnClickListener(this)
        v.findViewById<View>(R.id.y_down2).setOnClickListener(this)
        v.findViewById<View>(R.id.y_up2).setOnClickListener(this)
        v.findViewById<View>(R.id.x_down3).setOnClickListener(this)
        v.findViewById<View>(R.id.x_up3).setOnClickListener(this)
        return v
    }

    /**
     * Uses the default posting thread mode, so the fields are updated on the thread that posted
     * the TextBounds. The event's second corner becomes the difference fields through
     * updateCoordinates.
     */
    @Subscribe
    fun onLayerSettingsEvent(event: TextBounds) {
        updateCoordinates(event.x1, event.y1, event.x2, event.y2, event.textSize)
    }

    /**
     * Unregistering here pairs with the register in onResume, so events only arrive while the
     * dialog is in the foreground.
     */
    override fun onPause() {
        EventBus.getDefault().unregister(this)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        applyWindowLayout()
    }

    companion object {

        /**
         * The bundle keys written here must match the ones onCreateView reads. Passing textSize =
         * 0 hides the text size row.
         */
        fun newInstance(x1: Float, y1: Float, x2: Float, y2: Float, textSize: Float): CoordinatesEditDialogFragment {
            val fragment = CoordinatesEditDialogFragment()
            val bundle = Bundle()
            bundle.putFloat("X1", x1)
            bundle.putFloat("Y1", y1)
            bundle.putFloat("X2", x2)
            bundle.putFloat("Y2", y2)
            bundle.putFloat("TEXT_SIZE", textSize)
            fragment.arguments = bundle
            return fragment
        }

    }

}

/*
 * Classifies a captured view by its widget class, setting a numeric type on the given UxCamView
 * and, for buttons, text fields, compound buttons and text views, a label from their text or hint.
 * The checks run in a fixed order so subclasses are caught before their bases: ImageButton before
 * ImageView, EditText and Button before TextView, the pickers before ViewGroup. For containers, a
 * label can come from the first TextView found a few levels below them.
 */
package zalbetro

import android.graphics.Rect
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.TimePicker
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import util.ClassChecker
import overlay.UxCamView
import sdk.SdkServices

class UxViewClassifier {

    // Assigns a numeric view type code and, where available, a label to the captured view
    fun classifyView(
        view: View,
        currentHierarchyView: UxCamView
    ) {
        // Material button types are tested with is only after ClassChecker reports the class
        // present.
        if (ClassChecker.hasClass("com.google.android.material.floatingactionbutton.FloatingActionButton") && view is FloatingActionButton) {
            currentHierarchyView.setType(1)
        } else if (ClassChecker.hasClass("com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton") && view is ExtendedFloatingActionButton) {
            currentHierarchyView.setType(1)
        } else if ((view is Button || view is ImageButton || view.javaClass.name.contains("ActionMenuItemView")) && view !is CompoundButton) {
            if (view is Button)
                currentHierarchyView.setLabel(view.text.toString())

            currentHierarchyView.setType(1)

        } else if (view is EditText) {

            val editText = view
            var afterTextChange = ""
            // Uses the hint, or an empty label when there is none; the typed text is not read.
            if (editText.hint != null)
                afterTextChange = editText.hint.toString()


            currentHierarchyView.setType(2)
            currentHierarchyView.setLabel(afterTextChange)
        } else if (view is CompoundButton) {

            val label = view.text.toString()

            currentHierarchyView.setType(3)
            currentHierarchyView.setLabel(label)

        } else if (view is SeekBar) {

            currentHierarchyView.setType(4)


        } else if (view is ImageView) {

            currentHierarchyView.setType(12)


        } else if (view is DatePicker) {
            // DatePicker and TimePicker are ViewGroups, so they must be tested before the
            // ViewGroup branch.
            currentHierarchyView.setType(10)
        } else if (view is TimePicker) {
            currentHierarchyView.setType(11)
        } else if (view is Menu || view is MenuItem) {


            currentHierarchyView.setType(13)

        } else if (view is ViewGroup) {

            val viewList = ArrayList<UxCamView>()
            collectRects(view, viewList)
            // labelDescendants may set the label from a nested TextView; the type then depends on
            // isLarge of a fresh UxCamView built with an empty Rect.
            labelDescendants(view, currentHierarchyView, 0)

            if (UxCamView(view, Rect()).isLarge)
                currentHierarchyView.setType(6)
            else
                currentHierarchyView.setType(5)

        } else if (view is TextView) {

            val textView = view
            val label = textView.text.toString()

            currentHierarchyView.setType(7)
            currentHierarchyView.setLabel(label)

        } else {

            // Views matching no branch get -1.
            currentHierarchyView.setType(-1)
        }
    }

    companion object {

        /**
         * Depth-first: recurses into child groups and adds a UxCamView with an empty Rect for each
         * non-group view, in child order.
         */
        private fun collectRects(group: ViewGroup, views: java.util.ArrayList<UxCamView>) {
            var i = 0
            val n = group.childCount
            while (i < n) {
                val child = group.getChildAt(i)
                if (child is ViewGroup) {
                    collectRects(child, views)
                } else {
                    val uxCamView = UxCamView(child, Rect())
                    views.add(uxCamView)
                }
                i++
            }
        }

        private fun labelDescendants(
            group: ViewGroup,
            currentHierarchyView: UxCamView,
            recursionCount: Int
        ) {

            // Depth 0 is the group passed by classifyView, so children up to three levels below it
            // are examined.
            if (recursionCount == 3)
                return

            val childCount = group.childCount
            for (i in 0 until childCount) {
                val child = group.getChildAt(i)
                // A child matched by the skip rule ends the scan of this group's remaining
                // children; a null rule or result throws NullPointerException because of the !!.
                if (SdkServices.getServices().viewSkipRule()?.shouldSkip(child)!!)
                    return
                // Only the first TextView reached while the view name is still empty gives the
                // label, and the rest of this group's children are then skipped.
                if (child is TextView && currentHierarchyView.getViewName().isEmpty()) {
                    currentHierarchyView.setLabel(child.text.toString())
                    return
                }

                if (child is ViewGroup)
                    labelDescendants(child, currentHierarchyView, recursionCount + 1)
            }
        }
    }

}

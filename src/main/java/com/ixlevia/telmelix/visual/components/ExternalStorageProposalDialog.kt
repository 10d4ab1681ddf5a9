/*
 * Shows a dialog with the saved projects-root URI and reports the user's choices to a
 * ProjectPathListener. onCreateDialog reads the URI from preferences once, shows it as a readable
 * path, and wires three clickable views and the OK button. Each of the three views reports the
 * same saved value through onPathSelected, and OK reports onConfirm. Because onDialogCreated fires
 * inside onCreateDialog, setListener must be called before showIn, or the listener misses every
 * callback.
 */
package com.ixlevia.telmelix.visual.components

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.FileIOTools

class ExternalStorageProposalDialog : DialogFragment() {

    private var inputMethodManager: InputMethodManager? = null
    private var dialogBuilder: AlertDialog.Builder? = null
    private var dialog: AlertDialog? = null
    private var uriTextView: TextView? = null
    private var listener: ProjectPathListener? = null
    private lateinit var context: Context

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        context = requireContext()
        inputMethodManager = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        dialogBuilder = AlertDialog.Builder(requireActivity())
        // An unset preference yields the default, which setUriText replaces with the not-selected
        // text.
        val defaultPath: String = AppCore.getPreferences().getStringWithDefault("PROJECTS_ROOT_DIR_URI", "")!!
        val dialogLayout: View = View.inflate(context, R.layout.dialog_storage, null)
        dialogBuilder?.setView(dialogLayout)
        dialogBuilder?.setPositiveButton(R.string.ok) { di: DialogInterface, i: Int -> onPositiveClick(di, i) }
        uriTextView = dialogLayout.findViewById(R.id.dialog_project_uri)
        // defaultPath is captured once here, so the click handlers keep reporting this value even
        // after setUriText changes the shown text.
        setUriText(defaultPath)
        val projectToImage = dialogLayout.findViewById<ImageView>(R.id.project_path_to_images)
        val projectToLocalTemp = dialogLayout.findViewById<TextView>(R.id.project_path_to_local_temp)
        projectToImage?.setOnClickListener { onFirstPathClick(defaultPath, it) }
        projectToLocalTemp?.setOnClickListener { onSecondPathClick(defaultPath, it) }
        uriTextView?.setOnClickListener { onThirdPathClick(defaultPath, it) }
        dialog = dialogBuilder?.create()

        // This fires before the dialog is returned and shown.
        listener?.onDialogCreated()

        return dialog!!
    }

    private fun onPositiveClick(di: DialogInterface, i: Int) {
        listener?.onConfirm()
    }

    private fun onFirstPathClick(defaultPath: String, view: View) {
        listener?.onPathSelected(defaultPath)
    }

    private fun onSecondPathClick(defaultPath: String, view: View) {
        listener?.onPathSelected(defaultPath)
    }

    private fun onThirdPathClick(defaultPath: String, view: View) {
        listener?.onPathSelected(defaultPath)
    }

    fun setListener(listener: ProjectPathListener?) {
        this.listener = listener
    }

    fun showIn(activity: Activity) {
        try {
            // The cast throws for an activity that is not an AppCompatActivity; the catch logs it,
            // and the dialog is simply not shown.
            val supportFragmentManager = (activity as AppCompatActivity).supportFragmentManager
            supportFragmentManager.beginTransaction()
                .add(this, "ProjectToExternalStorageProposalDialog")
                .commitAllowingStateLoss()
        } catch (e: Exception) {
            timber.log.Timber.e(e)
        }
    }

    /**
     * This does nothing before onCreateDialog, because uriTextView is still null.
     */
    fun setUriText(uri: String) {
        uriTextView?.text = if (uri.isEmpty()) getString(R.string.not_selected) else
            FileIOTools.getRealPath(Uri.parse(uri))
    }

    interface ProjectPathListener {
        /**
         * Called when one of the path views is clicked.
         *
         * @param defaultPath - the saved projects folder URI
         */
        fun onPathSelected(defaultPath: String)

        /**
         * Clicking on positive button
         */
        fun onConfirm()

        /**
         * Called once the dialog is created
         */
        fun onDialogCreated()
    }

    companion object
}

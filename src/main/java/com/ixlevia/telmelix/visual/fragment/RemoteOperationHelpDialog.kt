package com.ixlevia.telmelix.visual.fragment

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.Glide
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore

/**
 * The help shown before a tool that computes on a remote server, until it is confirmed once: a
 * banner, the tool's title and, when asked, the note that the tool spends credits. Continuing
 * stores false under the help's preference key (so the help is not shown again) and runs the
 * tool; closing runs nothing.
 */
class RemoteOperationHelpDialog : DialogFragment(R.layout.dialog_remote_operation_help) {

    private var proceedListener: (() -> Unit)? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = requireArguments()
        view.findViewById<TextView>(R.id.title).setText(args.getInt(ARG_TITLE))
        val image = view.findViewById<ImageView>(R.id.image)
        val bannerRes = args.getInt(ARG_BANNER)
        val bannerUrl = args.getString(ARG_BANNER_URL)
        when {
            bannerRes != 0 -> image.setImageResource(bannerRes)
            bannerUrl != null -> Glide.with(this).load(bannerUrl).into(image)
            else -> image.visibility = View.GONE
        }
        view.findViewById<View>(R.id.message).visibility = if (args.getBoolean(ARG_SHOW_CREDITS)) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.apply).setOnClickListener {
            AppCore.getPreferences().putBoolean(args.getString(ARG_PREF_KEY), false)
            proceedListener?.invoke()
            dismissAllowingStateLoss()
        }
        view.findViewById<View>(R.id.cancel).setOnClickListener { dismissAllowingStateLoss() }
    }

    /** Adds the dialog to the activity; a host that can't take it leaves the dialog unshown. */
    fun show(activity: Activity): RemoteOperationHelpDialog {
        (activity as? AppCompatActivity)?.supportFragmentManager?.beginTransaction()
            ?.add(this, TAG)
            ?.commitAllowingStateLoss()
        return this
    }

    fun setOnProceedListener(listener: () -> Unit): RemoteOperationHelpDialog {
        proceedListener = listener
        return this
    }

    companion object {
        private const val TAG = "RemoteOperationHelpDialog"
        private const val ARG_TITLE = "ARG_TITLE"
        private const val ARG_BANNER = "ARG_BANNER"
        private const val ARG_BANNER_URL = "ARG_BANNER_URL"
        private const val ARG_PREF_KEY = "ARG_PREF_KEY"
        private const val ARG_SHOW_CREDITS = "ARG_SHOW_CREDITS"

        fun newInstance(titleRes: Int, bannerRes: Int, bannerUrl: String?, prefKey: String, showCredits: Boolean) =
            RemoteOperationHelpDialog().apply {
                arguments = Bundle().apply {
                    putInt(ARG_TITLE, titleRes)
                    putInt(ARG_BANNER, bannerRes)
                    putString(ARG_BANNER_URL, bannerUrl)
                    putString(ARG_PREF_KEY, prefKey)
                    putBoolean(ARG_SHOW_CREDITS, showCredits)
                }
            }
    }
}

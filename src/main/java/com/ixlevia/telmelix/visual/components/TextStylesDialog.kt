package com.ixlevia.telmelix.visual.components

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.pager.PreviewAdapter
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.PSApplication
import com.ixlevia.telmelix.data.TextCookie
import com.ixlevia.telmelix.utils.TextCookieStyles
import listeners.BackPressHandler

/**
 * The built-in text styles (groups -1 and -2 of TextCookieStyles) as previews of the layer's own
 * text in its font. A tapped style goes to the listener as a copy; styles with a blurred background
 * are offered only where the host shows the blur option. Back closes the panel without a style.
 */
class TextStylesDialog : Fragment(), MiniatureClickListener, BackPressHandler {

    interface TextStylesDialogListener {
        fun onTextStylesDialogForward(cookie: TextCookie?, isFullRestore: Boolean)
    }

    private var listener: TextStylesDialogListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        if (listener == null) listener = parentFragment as? TextStylesDialogListener
        val showBlur = args.getBoolean(ARG_SHOW_BLUR)
        val styles = TextCookieStyles.getInstance().run { getCookies(-1, 0, false) + getCookies(-2, 0, false) }
            .filter { showBlur || it.backgroundBlurRadius <= 0 }
        val columns = resources.getInteger(R.integer.columns)
        val adapter = PreviewAdapter(
            requireContext(),
            styles,
            args.getString(ARG_TEXT),
            args.getInt(ARG_FONT_ID),
            PSApplication.getScreenWidth() / columns,
            args.getBoolean(ARG_FULL_RESTORE),
            false
        )
        adapter.setSelectionListener(this)
        return RecyclerView(requireContext()).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            layoutManager = GridLayoutManager(requireContext(), columns)
            this.adapter = adapter
        }
    }

    override fun onMiniatureClick(adapter: RecyclerView.Adapter<*>?, view: View?, position: Int, itemId: Long): Boolean {
        val previewAdapter = adapter as? PreviewAdapter ?: return false
        listener?.onTextStylesDialogForward(previewAdapter.getCookieCopy(position), previewAdapter.isFullRestore())
        return true
    }

    override fun onBackPressed(): Boolean = true

    companion object {
        private const val ARG_TEXT = "TEXT"
        private const val ARG_FONT_ID = "FONT_ID"
        private const val ARG_FULL_RESTORE = "FULL_RESTORE"
        private const val ARG_SHOW_BLUR = "SHOW_BLUR"

        @JvmStatic
        fun newInstance(text: String, fontId: Int, fullRestore: Boolean, showBlur: Boolean, listener: TextStylesDialogListener?): TextStylesDialog =
            TextStylesDialog().apply {
                arguments = Bundle().apply {
                    putString(ARG_TEXT, text)
                    putInt(ARG_FONT_ID, fontId)
                    putBoolean(ARG_FULL_RESTORE, fullRestore)
                    putBoolean(ARG_SHOW_BLUR, showBlur)
                }
                this.listener = listener
            }
    }
}

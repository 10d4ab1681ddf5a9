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
import com.ixlevia.telmelix.utils.TextCookieCache
import com.ixlevia.telmelix.visual.fragment.BaseOptionsFragment2
import listeners.BackPressHandler

/**
 * The user's ready texts (TextCookieCache), newest first, each shown as itself and removable. The
 * default list holds every saved text; otherwise one text a style. A tapped text is applied to the
 * layer of the hosting options panel, which the listener is then told; back closes the panel.
 */
class ReadyTextDialog : Fragment(), MiniatureClickListener, BackPressHandler {

    interface ReadyTextDialogListener {
        fun onReadyTextDialogShown()
        fun onReadyTextDialogClosed()
        fun onReadyTextApplied(openKeyboard: Boolean)
    }

    private var listener: ReadyTextDialogListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        if (listener == null) listener = parentFragment as? ReadyTextDialogListener
        val texts = TextCookieCache.getInstance().getSortedCookies(!requireArguments().getBoolean(ARG_DEFAULT), false)
        val columns = resources.getInteger(R.integer.columns)
        val adapter = PreviewAdapter(requireContext(), texts, null, -1, PSApplication.getScreenWidth() / columns, true, true)
        adapter.setSelectionListener(this)
        return RecyclerView(requireContext()).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            layoutManager = GridLayoutManager(requireContext(), columns)
            this.adapter = adapter
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listener?.onReadyTextDialogShown()
    }

    override fun onMiniatureClick(adapter: RecyclerView.Adapter<*>?, view: View?, position: Int, itemId: Long): Boolean {
        val previewAdapter = adapter as? PreviewAdapter ?: return false
        val component = (parentFragment as? BaseOptionsFragment2<*>)?.getComponent() as? EditorTextComponent ?: return false
        component.applyCookie(previewAdapter.getCookieCopy(position), false)
        listener?.onReadyTextApplied(false)
        return true
    }

    override fun onBackPressed(): Boolean {
        listener?.onReadyTextDialogClosed()
        return true
    }

    companion object {
        private const val ARG_DEFAULT = "DEFAULT"

        @JvmStatic
        fun newInstance(isDefault: Boolean, listener: ReadyTextDialogListener?): ReadyTextDialog =
            ReadyTextDialog().apply {
                arguments = Bundle().apply { putBoolean(ARG_DEFAULT, isDefault) }
                this.listener = listener
            }
    }
}

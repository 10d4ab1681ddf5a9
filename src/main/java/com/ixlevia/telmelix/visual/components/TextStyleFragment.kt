package com.ixlevia.telmelix.visual.components

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.pager.PreviewAdapter
import com.ixlevia.telmelix.core.PSApplication
import com.ixlevia.telmelix.data.TextCookie
import com.ixlevia.telmelix.utils.TextCookieStyles
import java.util.Vector

/**
 * A grid of text style previews from one group of TextCookieStyles (for example -5, the user's
 * saved styles, newest first). Taps go to the miniature click listener; the user's own styles
 * (groups -3 and -5) show a remove button, whose removals reach the removal listener.
 * loadTemplates may run before the fragment is attached: the adapter is built with the view.
 */
class TextStyleFragment : Fragment() {

    private var templates: Vector<TextCookie>? = null
    private var clickListener: MiniatureClickListener? = null
    private var removalListener: PreviewAdapter.RemovalListener? = null

    lateinit var adapter: PreviewAdapter
        private set

    fun setMiniatureClickListener(listener: MiniatureClickListener?) {
        clickListener = listener
    }

    fun setRemovalListener(listener: PreviewAdapter.RemovalListener?) {
        removalListener = listener
    }

    fun loadTemplates() {
        val args = requireArguments()
        templates = TextCookieStyles.getInstance().getCookies(args.getInt(ARG_GROUP), args.getInt(ARG_FIRST_ITEM), false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        if (templates == null) loadTemplates()
        val group = args.getInt(ARG_GROUP)
        val columns = args.getInt(ARG_COLUMNS).coerceAtLeast(1)
        adapter = PreviewAdapter(
            requireContext(),
            templates ?: emptyList(),
            args.getString(ARG_SAMPLE_TEXT),
            args.getInt(ARG_FONT_ID),
            PSApplication.getScreenWidth() / columns,
            args.getBoolean(ARG_FULL_RESTORE),
            group == -3 || group == -5
        )
        adapter.setSelectionListener(clickListener)
        adapter.listener = removalListener
        return RecyclerView(requireContext()).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            layoutManager = GridLayoutManager(requireContext(), columns)
            adapter = this@TextStyleFragment.adapter
        }
    }

    companion object {
        private const val ARG_GROUP = "GROUP"
        private const val ARG_FIRST_ITEM = "FIRST_ITEM"
        private const val ARG_FONT_ID = "FONT_ID"
        private const val ARG_SAMPLE_TEXT = "SAMPLE_TEXT"
        private const val ARG_COLUMNS = "COLUMNS"
        private const val ARG_FULL_RESTORE = "FULL_RESTORE"

        /**
         * fontId -1 keeps each style's own font; a null sample text shows the default sample.
         */
        @JvmStatic
        fun createArguments(group: Int, firstItem: Int, fontId: Int, sampleText: String?, columns: Int, fullRestore: Boolean): Bundle =
            Bundle().apply {
                putInt(ARG_GROUP, group)
                putInt(ARG_FIRST_ITEM, firstItem)
                putInt(ARG_FONT_ID, fontId)
                putString(ARG_SAMPLE_TEXT, sampleText)
                putInt(ARG_COLUMNS, columns)
                putBoolean(ARG_FULL_RESTORE, fullRestore)
            }

        @JvmStatic
        fun newInstance(args: Bundle): TextStyleFragment = TextStyleFragment().apply { arguments = args }
    }
}

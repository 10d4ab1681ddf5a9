/*
 * Edits one column of text cells in a draggable list and, for schedule lists, shows a second,
 * non-draggable column beside it whose scrolling is kept in step with the cells. The column
 * arrives in the "COLUMN_TEXT_LIST" argument, is loaded into a TextCellDragAdapter, and is read
 * back through getCellItems and buildColumn, which share one UUID per fragment. Focus changes from
 * the adapter go through onEditSelected, which hands text to the TextInputListener and later
 * reopens the keyboard. A SoftKeyboardWatcher made in showKeyboard reports when the keyboard
 * closes, and that clears the selection. One scroll listener serves both lists and tells them
 * apart by view id, while the static column's scroll position is saved in onDestroyView and
 * restored when the view is rebuilt.
 */
package com.ixlevia.posters.ui.fragment

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.listeners.TextInputListener
import app.resources.IdResources
import app.ui.binding.DragListBinding
import com.ixlevia.telmelix.utils.SoftKeyboardWatcher
import com.ixlevia.telmelix.visual.components.CustomEditText
import com.ixlevia.posters.utils.TextCell
import com.ixlevia.posters.utils.TextColumn
import com.ixlevia.posters.utils.ScheduleDays
import com.ixlevia.posters.utils.TextListType
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import ui.textlist.LineNumberAdapter
import ui.textlist.TextCellDragAdapter

class CreateTextListColumnFragment : Fragment(), TextCellDragAdapter.TextCellListener,
    LineNumberAdapter.LineNumberProvider {
    /**
     * Lives on the fragment, not the view, so when the view is rebuilt setupRecyclerView can pass
     * the old adapter's itemList into the new adapter.
     */
    private var adapter: TextCellDragAdapter? = null
    private var staticAdapter: LineNumberAdapter? = null
    private var listener: TextInputListener? = null
    private lateinit var binding: DragListBinding
    /**
     * Set while a finger drags the cell list, so the static column's resulting scroll is not sent
     * back; cleared when either list goes idle.
     */
    private var userScrolling = false
    /**
     * Set while a finger drags the static column and the cell list is scrolled to follow; it makes
     * the cell-list branch ignore that scroll.
     */
    private var syncing = false
    private var listType: TextListType? = null
    /**
     * Top visible row and its pixel offset of the static column, stored in onDestroyView and
     * applied by scrollToSavedPosition.
     */
    private var savedPosition: Int = 0
    private var savedOffset: Int = 0
    private var keyboardHelper: SoftKeyboardWatcher? = null
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Fallback id for when the argument column is null; it is filled lazily or in onViewCreated,
     * so repeated calls return the same value.
     */
    private var columnUuid: UUID? = null
    private var scrollState = RecyclerView.SCROLL_STATE_IDLE

    /**
     * Prefers the argument column's uuid, then the stored one, and only otherwise makes a random
     * one and stores it, so later calls and buildColumn agree.
     */
    fun getColumnUuid(): UUID {
        val column =
            requireArguments().getParcelable<Parcelable>("COLUMN_TEXT_LIST") as? TextColumn
        return column?.uuid ?: columnUuid ?: UUID.randomUUID().also { columnUuid = it }
    }

    fun addCell(text: String) {
        adapter?.addText(TextCell(text))
    }

    /**
     * Drops the Int half of each pair and keeps the cells in list order, wrapping them with the
     * same UUID that getColumnUuid would return.
     */
    fun buildColumn(): TextColumn {
        val column =
            requireArguments().getParcelable<Parcelable>("COLUMN_TEXT_LIST") as? TextColumn
        val uuid = column?.uuid ?: columnUuid ?: UUID.randomUUID().also { columnUuid = it }
        val newList = getCellItems().map { it.second }.toMutableList()
        return TextColumn(newList, uuid)
    }

    /**
     * Uses the adapter's list when it exists; before the view is built it falls back to the
     * argument cells paired with their index, e.g. cells a and b give (0, a) and (1, b), and gives
     * an empty list when neither exists.
     */
    fun getCellItems(): List<Pair<Int, TextCell>> {
        val column =
            requireArguments().getParcelable<Parcelable>("COLUMN_TEXT_LIST") as? TextColumn
        return adapter?.itemList ?: column?.textList?.mapIndexed { index, cell -> index to cell }
        ?: emptyList()
    }

    private fun setupRecyclerView() {
        // The id lets the shared scroll listener recognise this RecyclerView.
        binding.dragList.recyclerView.id = IdResources.dragListRecycler
        // On the first call adapter is still null, so null items are passed; on a rebuilt view the
        // previous cells are carried over.
        adapter = TextCellDragAdapter(this, adapter?.itemList, listType)
        binding.dragList.setLayoutManager(LinearLayoutManager(requireContext()))
        binding.dragList.setCanDragHorizontally(false)
        binding.dragList.setScrollingEnabled(true)
        // Stable ids are set before the adapter is attached to the drag list.
        adapter!!.setHasStableIds(true)
        binding.dragList.setAdapter(adapter, true)
    }

    private fun setupStaticColumn(type: TextListType) {
        when (type) {
            TextListType.SCHEDULE -> {
                // A schedule that has no cells yet is seeded with 24 empty ones; a column loaded
                // with cells in onViewCreated skips this.
                if (adapter?.itemList.isNullOrEmpty()) {
                    repeat(24) {
                        addCell("")
                    }
                }
                if (binding.staticColumn.visibility != View.VISIBLE) {
                    // Guarded so the adapter and the layout listener are installed only once for
                    // this static column.
                    if (binding.staticColumn.adapter == null) {
                        binding.staticColumn.apply {
                            visibility = View.VISIBLE
                            binding.line.visibility = View.VISIBLE
                            layoutManager = LinearLayoutManager(requireContext())
                            staticAdapter = LineNumberAdapter(this@CreateTextListColumnFragment)
                            adapter = staticAdapter

                            // Заполняем статическую колонку, когда у списка появилась первая видимая строка
                            binding.dragList.recyclerView.viewTreeObserver.addOnGlobalLayoutListener(
                                object : ViewTreeObserver.OnGlobalLayoutListener {
                                    // Runs on every layout pass until the cell list has a view for
                                    // its first visible row, then removes itself so the names are
                                    // set once.
                                    override fun onGlobalLayout() {
                                        val layoutManager =
                                            binding.dragList.recyclerView.layoutManager as LinearLayoutManager
                                        var x = layoutManager.findFirstVisibleItemPosition()
                                        var view = layoutManager.findViewByPosition(x)
                                        if (view != null) {
                                            binding.dragList.recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(
                                                this
                                            )
                                            staticAdapter!!.setTexts(ScheduleDays.instance.names())
                                        }

                                    }
                                })
                        }
                    }
                }
                // Posted so the restore runs after the static column's pending layout; on a first
                // creation the saved values are 0 and 0.
                binding.staticColumn.post { scrollToSavedPosition() }
            }

            else -> {
            }
        }
    }

    private fun scrollToSavedPosition() {
        (binding.staticColumn.layoutManager as? LinearLayoutManager)
            ?.scrollToPositionWithOffset(savedPosition, savedOffset)
    }


    class KeyboardDismissCallback(private val host: CreateTextListColumnFragment) :
        SoftKeyboardWatcher.KeyboardStateListener {
        override fun onKeyboardOpened(keyBoardHeight: Int) {}

        override fun onKeyboardClosed() {
            // Releases and drops the watcher, so one keyboard close is handled once. A new
            // watcher is created on the next showKeyboard.
            host.keyboardHelper?.release()
            host.keyboardHelper = null

            // Clears the selected cell and redraws every row so no cell stays marked as being
            // edited.
            host.adapter?.setSelectedItem(null)
            host.adapter?.notifyDataSetChanged()

            // Only lists that are not schedules ask the listener to open the keyboard again.
            if (host.listType != TextListType.SCHEDULE) {
                host.listener?.showKeyboard()
            }
        }
    }

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            // A single field shared by both lists, since this listener is attached to each of
            // them.
            scrollState = newState

            // Idle on either list clears both flags, which ends the current sync in either
            // direction.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                userScrolling = false
                syncing = false
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)

            when (recyclerView.id) {
                IdResources.dragListRecycler -> {
                    // Прокручивается список с ячейками текста
                    if (syncing) return

                    if (dy != 0) {
                        // Only a finger drag marks the user as scrolling; flings and programmatic
                        // scrolls still move the static column but do not block its own branch.
                        if (scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
                            userScrolling = true
                        }
                        // Сдвигаем статическую колонку на то же расстояние
                        binding.staticColumn.scrollBy(dx, dy)
                    } else {
                        // With no vertical movement (for example a horizontal or layout-driven
                        // scroll), the two columns' offsets are compared, e.g. 120 against 80 px,
                        // and on any mismatch the static column jumps to the cell list's first
                        // visible position.
                        val currentOffset = recyclerView.computeVerticalScrollOffset()
                        val listOffset = binding.staticColumn.computeVerticalScrollOffset()
                        // Выравниваем статическую колонку, если смещения разошлись
                        if (currentOffset != listOffset) {
                            binding.staticColumn.scrollToPosition((recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())
                        }
                    }
                }

                IdResources.staticColumn -> {

                    // While the cell list is being dragged, the static column's scroll comes from
                    // the scrollBy above and must not be forwarded back.
                    if (userScrolling) return
                    // Пользователь тянет статическую колонку - прокручиваем список с ячейками вместе с ней
                    if (dy != 0) {
                        if (scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
                            // Set before the call so the scroll it causes on the cell list returns
                            // early instead of moving the static column again.
                            syncing = true
                            binding.dragList.recyclerView.scrollBy(dx, dy)
                        }
                    }
                }
            }
        }
    }

    private fun setupScrollListeners() {
        binding.dragList.recyclerView.addOnScrollListener(scrollListener)
        binding.staticColumn.addOnScrollListener(scrollListener)

        // Both lists have overscroll turned off.
        binding.dragList.recyclerView.overScrollMode = View.OVER_SCROLL_NEVER
        binding.staticColumn.overScrollMode = View.OVER_SCROLL_NEVER
    }


    override fun onEditSelected(text: CustomEditText, hasFocus: Boolean) {
        if (hasFocus) {
            // Focus gained: after 400 ms the cursor is placed at the end of the text.
            handler.postDelayed({
                selectEditText(text)
            }, 400L)
        } else {
            // Focus lost: the text goes to the listener, whose callback schedules the keyboard to
            // reopen.
            listener?.onTextInput(text) {
                scheduleKeyboard(text)
            }
        }
    }

    private fun scheduleKeyboard(text: CustomEditText) {
        handler.postDelayed({
            // Runs 700 ms later, when the fragment may already be detached, so requireActivity is
            // only reached while it is added.
            if (isAdded) showKeyboard(text)
        }, 700L)
    }


    private fun selectEditText(text: CustomEditText) {
        text.setTextIsSelectable(true)
        text.requestFocus()
        text.setSelection(text.length())
    }

    fun hideKeyboard(editText: CustomEditText) {
        // The soft input mode is set to ADJUST_NOTHING before the keyboard hides, so the window is
        // not resized while it closes.
        requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        (requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)?.let {
            editText.setTextIsSelectable(false)
            it.hideSoftInputFromWindow(
                editText.windowToken, 0
            )
        }
    }

    private fun showKeyboard(editText: CustomEditText) {
        // Any previous watcher is released first, so only one close callback is ever registered.
        keyboardHelper?.release()
        keyboardHelper = SoftKeyboardWatcher(requireActivity())
        keyboardHelper?.addListener(KeyboardDismissCallback(this))
        requireActivity().window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )

        editText.setTextIsSelectable(true)

        // A view that is already laid out gets the keyboard through a coroutine on the activity's
        // lifecycleScope; otherwise the same steps wait for its next layout change.
        if (editText.isLaidOut && !editText.isLayoutRequested) {
            val imm =
                requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            imm?.let {
                requireActivity().lifecycleScope.launch(Dispatchers.Main) {
                    delay(0)
                    // Skips focusing if the coroutine was cancelled before it ran.
                    if (isActive) {
                        editText.requestFocus()
                        it.showSoftInput(editText, 0)
                        editText.setSelection(editText.length())
                    }
                }
            }
        } else {
            editText.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int,
                ) {
                    // Removed first so the keyboard is requested only on the first layout change
                    // after this call.
                    v.removeOnLayoutChangeListener(this)

                    val imm =
                        requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                    imm?.let {
                        requireActivity().lifecycleScope.launch(Dispatchers.Main) {
                            delay(0)
                            if (isActive) {
                                editText.requestFocus()
                                it.showSoftInput(
                                    editText,
                                    0
                                )
                                editText.setSelection(editText.length())
                            }
                        }
                    }
                }
            })
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        binding = DragListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        // Records the static column's first visible row and that row's top in pixels, using 0 when
        // no view is found for it.
        val layoutManager = binding.staticColumn.layoutManager as? LinearLayoutManager
        layoutManager?.let {
            val topPosition = it.findFirstVisibleItemPosition()
            val view = it.findViewByPosition(topPosition)
            val offset = view?.top ?: 0
            savedPosition = topPosition
            savedOffset = offset
        }
        // The watcher is released with the view so it does not outlive it.
        keyboardHelper?.release()
        keyboardHelper = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Read before setupRecyclerView, because the adapter is built with the list type.
        listType = requireArguments().getSerializable("TEXT_LIST_TYPE") as? TextListType
        setupRecyclerView()
        val column =
            requireArguments().getParcelable<Parcelable>("COLUMN_TEXT_LIST") as? TextColumn

        // Argument cells are loaded only into an empty adapter, so a rebuilt view that kept its
        // cells does not get them twice.
        if (adapter?.itemList.isNullOrEmpty() && column != null) {
            columnUuid = column.uuid
            column.textList?.let { list ->
                if (list.isNotEmpty()) {
                    adapter?.addTexts(list)
                }
            }
        }
        listType?.let {
            setupStaticColumn(it)
        }

        setupScrollListeners()

        // Ensures the column has an id even when no column argument was given.
        if (columnUuid == null) {
            columnUuid = UUID.randomUUID()
        }
    }

    companion object Factory {
        fun create(
            column: TextColumn?,
            listType: TextListType?,
            listener: TextInputListener,
        ): CreateTextListColumnFragment {
            val args = Bundle()
            args.putParcelable(
                "COLUMN_TEXT_LIST", column
            )
            args.putSerializable("TEXT_LIST_TYPE", listType)
            val fragment = CreateTextListColumnFragment()
            // The listener is kept in a field on the instance, not in the arguments bundle.
            fragment.listener = listener
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Returns the line count of the cell's text view at the same adapter position, or 1 when that
     * holder is not currently bound or has no text view.
     */
    override fun getLineNumber(viewHolderPosition: Int): Int {
        val position = viewHolderPosition
        val viewHolder = binding.dragList.recyclerView.findViewHolderForAdapterPosition(position)
        val cellViewHolder = viewHolder as? TextCellDragAdapter.TextCellViewHolder
        return cellViewHolder?.textView?.let {
            it.lineCount
        } ?: 1
    }

    /**
     * After the keyboard hides, the static column's row at this position is given the cell's new
     * line count, so it can match the cell's height.
     */
    override fun onTextConfirmed(position: Int, lineCount: Int, editText: CustomEditText) {
        hideKeyboard(editText)
        staticAdapter?.setLineNumber(position, lineCount)
    }

    override fun onItemDeleted() {
    }
}

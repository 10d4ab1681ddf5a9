/*
 * Edits a list of text columns: each column is a fragment paired with its tab in the pager
 * adapter, and a trailing add tab creates new columns. onCreate reads the list type from the
 * intent, then builds the toolbar, the tabs and the bottom bar. setupTabs must run before
 * restoreColumns adds any column, because columns are inserted through the adapter and the tab
 * layout it sets up. Text typed in the bottom bar becomes a new cell in the current column. On
 * save, collectColumns pads or filters every column by list type and prepends a generated day or
 * marker column, and the result goes back in an intent that restoreColumns can later undo.
 */
package com.ixlevia.posters.ui.activity

import ui.textlist.TextListPagerAdapter
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.ixlevia.telmelix.utils.SoftKeyboardWatcher
import com.ixlevia.telmelix.visual.components.CustomEditText
import com.ixlevia.posters.ui.fragment.CreateTextListColumnFragment
import com.ixlevia.posters.utils.applyToolbarTheme
import com.ixlevia.posters.utils.ScheduleDays
import com.ixlevia.posters.utils.TextCell
import com.ixlevia.posters.utils.TextColumn
import com.ixlevia.posters.utils.TextListType
import app.ui.binding.ActivityTextListEditBinding
import app.listeners.TextInputListener
import app.resources.IdResources
import app.resources.LayoutRes
import app.resources.MenuIds
import app.resources.ResourceIds
import app.resources.ResourceIds2
import app.pool.TabFragmentPair as Pair
import java.util.UUID

class TextListEditActivity : AppCompatActivity(), TextInputListener {

    private val bottomBarListener = BottomBarListener()

    private var startIndex = 1

    private lateinit var binding: ActivityTextListEditBinding

    private lateinit var softKeyboardStateWatcher: SoftKeyboardWatcher
    private var editText: CustomEditText? = null
    private var textListType = TextListType.DEFAULT
    /**
     * Each entry pairs a tab with its column fragment. List index, pager position and tab position
     * match for every column, because the add tab is kept after them.
     */
    private val pagerAdapter = TextListPagerAdapter(ArrayList(), supportFragmentManager)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing extra, or one of another type, falls back to DEFAULT.
        textListType = intent.getSerializableExtra("textListTypeArgs") as? TextListType ?: TextListType.DEFAULT

        softKeyboardStateWatcher = SoftKeyboardWatcher(this)
        binding = ActivityTextListEditBinding.inflate(layoutInflater)

        setContentView(binding.root)

        setupToolbar()
        setupTabs()
        setupBottomBar()

        // Schedule lists hide the bottom bar in setupBottomBar, so there is no field to open the
        // keyboard for.
        if (textListType != TextListType.SCHEDULE) {
            showKeyboard()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(MenuIds.textListEdit, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Saving goes through onSaveClick, which finishes after a 100 ms delay rather than at
            // once.
            IdResources.actionDone -> run { onSaveClick() }
            android.R.id.home -> onBackPressed()
        }
        // Returns false for every item, including the two it handles.
        return false
    }

    /**
     * Switches to ADJUST_RESIZE so the layout shrinks above the keyboard, and shows the bar. After
     * 700 ms, KeyboardShower focuses the bar's field and asks for the keyboard. If the field has
     * not been laid out yet, the delay starts only after its next layout. With no field, only the
     * mode and visibility change.
     */
    override fun showKeyboard() {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        binding.bottomBar.visibility = View.VISIBLE
        editText?.let {
            it.setTextIsSelectable(true)
            // wait until the edit text is laid out before showing the keyboard
            if (!it.isLaidOut || it.isLayoutRequested) {
                val onLayoutChangeListener = object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int,
                        oldRight: Int, oldBottom: Int
                    ) {
                        // Removes itself so that only the first layout pass schedules the
                        // keyboard.
                        v.removeOnLayoutChangeListener(this)
                        Handler().postDelayed(KeyboardShower(this@TextListEditActivity, it), 700L)
                    }
                }
                it.addOnLayoutChangeListener(onLayoutChangeListener)
            } else {
                Handler().postDelayed(KeyboardShower(this@TextListEditActivity, it), 700L)
            }
        }
    }

    /**
     * Appends a column fragment built from column, or an empty one when null, then selects it. Its
     * tab is inserted just before the add tab: for the first column, count is 1 after the append,
     * so the tab goes to index 0 and the add tab moves to 1.
     */
    private fun addColumn(column: TextColumn? = null, title: String? = null) {
        val tab = binding.tabLayout.newTab()

        pagerAdapter.fragments.add(
            Pair(tab, CreateTextListColumnFragment.create(column, textListType, this))
        )
        pagerAdapter.notifyDataSetChanged()

        binding.viewPager.currentItem = pagerAdapter.count - 1

        val tabView = LayoutInflater.from(this).inflate(LayoutRes.textListTab, null)
        // The default title is the column prefix plus the column count after the append, so a
        // third column gets number 3. updateTabTitles renumbers such titles after removals.
        val tabTitle = title ?: "${getString(ResourceIds2.columnTitle)} ${pagerAdapter.fragments.size}"
        tabView.findViewById<TextView>(IdResources.tabTitle).text = tabTitle
        // The tab's remove icon calls onTabAddClick, which removes this column's tab and fragment.
        tabView.findViewById<ImageView>(IdResources.removeTab).setOnClickListener { onTabAddClick(tab) }

        tab.customView = tabView
        binding.tabLayout.addTab(tab, pagerAdapter.count - 1)
        binding.tabLayout.selectTab(tab)

        updateTabTitles()

        // Scrolls the tab strip to the end after 100 ms, once the new tab can be scrolled to.
        Handler(Looper.getMainLooper()).postDelayed({ scrollToEnd() }, 100)
    }

    // The keyboard is treated as open when the root view is more than 200dp shorter than the screen
    private fun isKeyboardShown(rootView: View): Boolean {
        // With a density of 2.0 the threshold is 400 px, so a difference of 500 px counts as shown
        // and 300 px does not.
        val softKeyboardHeight = 200
        val dm = rootView.resources.displayMetrics
        val heightDiff = dm.heightPixels - rootView.height
        return heightDiff > softKeyboardHeight * dm.density
    }

    /**
     * Turns a 1-based row number into a letter label, repeating the letter each time the alphabet
     * wraps: 1 gives A, 26 gives Z, 27 gives AA (i = 26, 26 % 26 = 0, two copies) and 28 gives BB.
     * Expects number to be at least 1.
     */
    private fun columnLetter(number: Int): String {
        val i = number - 1
        val char = ('A'.code + (i % 26)).toChar()
        return char.toString().repeat((i / 26) + 1)
    }

    private fun collectColumns(): ArrayList<TextColumn> {
        val fragments = pagerAdapter.fragments.mapNotNull { it.fragment }
        val columns = ArrayList<TextColumn>()

        // Holds one list per column of the row indexes whose text is non-empty. The outer list is
        // non-empty whenever there is a column, even if every inner list is empty.
        val nonEmptyTextCellsIndexes = fragments.map { fragment ->
            fragment.getCellItems().filter { textCell -> textCell.second.text.isNotEmpty() }.map { it.first }
        }

        val textCellsRowCounts = fragments.map { it.getCellItems().size }
        // maxOf needs at least one fragment and throws on none; finishWithResult only calls this
        // when fragments exist. The row count of the tallest column sets the length of every
        // padded column and of the marker column.
        val textCellCount = textCellsRowCounts.maxOf { it }

        fragments.forEach {
            when (textListType) {
                TextListType.SCHEDULE -> {
                    // A cell is kept if it has text, or if the same row has text in any column, so
                    // rows stay aligned across columns. For example, an empty cell in row 0
                    // survives when another column has text in row 0.
                    val textCells =
                        it.getCellItems().filter { textCell ->
                            textCell.second.text.isNotEmpty() ||
                                    (
                                            nonEmptyTextCellsIndexes.isNotEmpty() &&
                                                    nonEmptyTextCellsIndexes.any { textList ->
                                                        textList.contains(textCell.first)
                                                    }
                                            )
                        }.map { textCell -> textCell.second }

                    if (textCells.isNotEmpty()) {
                        columns.add(TextColumn(textCells.toMutableList(), it.getColumnUuid()))
                    }
                }
                else -> {
                    // Pads a shorter column with empty cells to the tallest height: with rows of 3
                    // and 5, the shorter column gains 2 cells. A column whose textList is null
                    // gets no padding and is left out.
                    val textColumn = it.buildColumn()
                    val count = textColumn.textList?.count() ?: 0
                    if (count < textCellCount) {
                        val delta = textCellCount - (textColumn.textList?.count() ?: 0)
                        for (i in 0 until delta) {
                            textColumn.textList?.add(TextCell("", false))
                        }
                    }
                    val textCells = textColumn.textList
                    if (textCells != null && textCells.isNotEmpty()) {
                        columns.add(textColumn)
                    }
                }
            }
        }
        if (columns.isNotEmpty()) {
            if (textListType == TextListType.SCHEDULE) {
                // Keeps the day names whose index has text in some column, in day order, and puts
                // them first as a day column with a new random UUID.
                val indexes = ScheduleDays.instance.names().filterIndexed { index, _ ->
                    nonEmptyTextCellsIndexes.isNotEmpty() && nonEmptyTextCellsIndexes.any { textList ->
                        textList.contains(index)
                    }
                }
                val scheduleDays = indexes.map { TextCell(it) }.toMutableList()
                columns.add(0, TextColumn(scheduleDays, UUID.randomUUID()))
            } else {
                // Builds one marker per row: 1..n for numbers, columnLetter labels for letters,
                // and a repeated hyphen or bullet otherwise. The marker column goes at index 0,
                // which restoreColumns drops again when it loads the list.
                val records = ArrayList<String>()
                when (textListType) {
                    TextListType.WITH_NUMBER -> {
                        for (i in 1..textCellCount) {
                            records.add("$i")
                        }
                    }
                    TextListType.WITH_HYPHEN -> {
                        for (i in 0 until textCellCount) {
                            records.add("-")
                        }
                    }
                    TextListType.WITH_LETTER -> {
                        (1..textCellCount).forEach { records.add(columnLetter(it)) }
                    }
                    TextListType.WITH_BULLET -> {
                        for (i in 0 until textCellCount) {
                            records.add("●")
                        }
                    }
                    else -> {}
                }
                // Types without markers leave records empty, so only the user's columns are
                // returned.
                if (columns.isNotEmpty() && records.isNotEmpty()) {
                    val textCells = records.map { TextCell(it) }.toMutableList()
                    columns.add(0, TextColumn(textCells, UUID.randomUUID()))
                }
            }
        }
        return columns
    }

    /**
     * Rebuilds the bar from scratch. Its edit text becomes the editText field that showKeyboard,
     * onAddTextClick and onTextInput use.
     */
    private fun setupBottomBar() {
        binding.bottomBar.visibility = View.VISIBLE

        binding.bottomBar.removeAllViews()

        binding.bottomBar.addCrossButton { clearEditText() }

        val et = binding.bottomBar.addEditText("", bottomBarListener)
        editText = et

        binding.bottomBar.addImageView(IdResources.addTextButton, ResourceIds.addTextIcon).setOnClickListener {
            onAddTextClick()
        }

        if (textListType == TextListType.SCHEDULE) {
            binding.bottomBar.visibility = View.GONE
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        val toolbar = binding.toolbar
        toolbar.applyToolbarTheme()

        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setHomeAsUpIndicator(ResourceIds.homeAsUpIcon)
            setTitle(ResourceIds2.textListEditTitle)
        }
    }

    /**
     * PRICE lists get fixed, filling tabs and no add tab. restoreColumns always gives them exactly
     * two columns.
     */
    private fun setupTabs() {
        binding.tabLayout.tabMode =
            if (textListType == TextListType.PRICE) TabLayout.MODE_FIXED else TabLayout.MODE_SCROLLABLE
        binding.tabLayout.tabGravity =
            if (textListType == TextListType.PRICE) TabLayout.GRAVITY_FILL else TabLayout.GRAVITY_START
        binding.viewPager.adapter = pagerAdapter

        // Without this extra, or with another type, args is null and restoreColumns starts a new
        // list.
        val args = intent.getSerializableExtra("textListArgs") as? ArrayList<TextColumn>

        startIndex = 1

        val addTabView = LayoutInflater.from(this).inflate(LayoutRes.textListTab, null)
        addTabView.findViewById<ImageView>(IdResources.addTab).visibility = View.VISIBLE
        addTabView.findViewById<TextView>(IdResources.tabTitle).visibility = View.GONE
        addTabView.findViewById<ImageView>(IdResources.removeTab).visibility = View.GONE

        val tab = binding.tabLayout.newTab()
        tab.customView = addTabView
        // The add tab is inserted before any column, and addColumn places every column ahead of
        // it, so it stays last.
        if (textListType != TextListType.PRICE) {
            binding.tabLayout.addTab(tab)
        }

        // Registered after the add tab is inserted. TabLayout selects the first tab added, and an
        // attached listener would treat that selection as a request for a new column.
        binding.tabLayout.addOnTabSelectedListener(TabSelectedListener(tab, this, binding))
        binding.viewPager.addOnPageChangeListener(PageChangeListener(binding, this))

        restoreColumns(args)
    }

    private fun clearEditText() {
        editText?.setText("")
    }

    /**
     * Adds the bar's text as a new cell in the current column, then clears the field. Empty text
     * is added as well.
     */
    private fun onAddTextClick() {
        pagerAdapter.currentFragment?.addCell(editText!!.text.toString())
        editText?.setText("")
        updateTabTitles()
    }

    private fun onSaveClick() {
        Handler(Looper.getMainLooper()).postDelayed({ finishWithResult() }, 100)
    }

    /**
     * A result is set only when some column has a cell with text, and only once, because the loop
     * breaks after the first match. Otherwise the activity finishes without calling setResult, so
     * the caller receives RESULT_CANCELED. updateSelectedLayer is added only when the starting
     * intent carried textListArgs.
     */
    private fun finishWithResult() {
        val fragments = pagerAdapter.fragments.mapNotNull { it.fragment }
        if (fragments.isNotEmpty()) {
            loop@ for (fragment in fragments) {
                if (
                    fragment.getCellItems().isNotEmpty() &&
                        fragment.getCellItems().any { it.second.text.isNotEmpty() }
                ) {
                    val data = Intent()
                    data.putExtra("textListExtra", collectColumns())
                    data.putExtra("textListUUIDExtra", intent.getSerializableExtra("textListUUIDExtra"))
                    data.putExtra("textListTypeExtra", textListType)
                    if (intent.getSerializableExtra("textListArgs") != null) {
                        data.putExtra("updateSelectedLayer", true)
                    }
                    setResult(RESULT_OK, data)
                    break@loop
                }
            }
        }
        finish()
    }

    /**
     * Chooses the column to show next: the selected one if a different tab is removed, otherwise
     * the previous one, or the next one when the first is removed. Positions after the removed one
     * shift down, so with three columns, column 2 selected and column 0 removed, newIndex is 2 and
     * the pager ends on 1.
     */
    private fun removeTab(currentIndex: Int) {
        val newIndex =
            if (currentIndex != binding.tabLayout.selectedTabPosition) {
                binding.tabLayout.selectedTabPosition
            } else if (currentIndex > 0) {
                currentIndex - 1
            } else {
                currentIndex + 1
            }

        // With a single column there is no other tab to select.
        if (pagerAdapter.count > 1) {
            val fragment = pagerAdapter.fragments[newIndex]
            binding.tabLayout.selectTab(fragment.tab)
        }

        pagerAdapter.fragments.removeAt(currentIndex)
        binding.tabLayout.removeTabAt(currentIndex)
        pagerAdapter.notifyDataSetChanged()
        // Setting the adapter again makes the pager reload its pages from the shortened list.
        binding.viewPager.adapter = pagerAdapter
        binding.viewPager.currentItem = if (newIndex > currentIndex) newIndex - 1 else newIndex

        updateTabTitles()
    }

    private fun onTabAddClick(tab: TabLayout.Tab) {
        val currentIndex = pagerAdapter.fragments.indexOfFirst { it.tab == tab }
        removeTab(currentIndex)
    }

    /**
     * Reverses the layout that collectColumns writes out.
     */
    private fun restoreColumns(args: ArrayList<TextColumn>?) {
        if (args != null && args.isNotEmpty()) {
            if (textListType == TextListType.SCHEDULE) {
                // args[0] is the saved day column. For every day name it lacks, an empty cell is
                // inserted at that day's index in each remaining column, so the rows line up with
                // the full day list again. A null day list counts as containing every day.
                val scheduleDays = ScheduleDays.instance.names()
                val scheduleDayList = args[0]
                args.removeAt(0)
                // insert empty rows for the days missing from the saved day column
                scheduleDays.forEachIndexed { index, item ->
                    val isContain = scheduleDayList.textList?.any { it.text == item } ?: true
                    if (!isContain) {
                        args.forEach { argList -> argList.textList?.add(index, TextCell("")) }
                    }
                }
            }
            if (textListType == TextListType.WITH_NUMBER || textListType == TextListType.WITH_HYPHEN ||
                textListType == TextListType.WITH_LETTER || textListType == TextListType.WITH_BULLET
            ) {
                // Drops the marker column that collectColumns put first.
                args.removeAt(0)
            }
            if (textListType == TextListType.PRICE) {
                // Price lists use only the first and last saved columns and give them fixed
                // titles.
                addColumn(args.first(), getString(ResourceIds2.priceFirstColumnTitle))
                addColumn(args.last(), getString(ResourceIds2.priceSecondColumnTitle))
            } else {
                args.forEach { addColumn(it) }
            }
        } else {
            if (textListType == TextListType.PRICE) {
                addColumn(title = getString(ResourceIds2.priceFirstColumnTitle))
                addColumn(title = getString(ResourceIds2.priceSecondColumnTitle))
                // addColumn leaves the last added column selected, so the first price column is
                // selected explicitly.
                binding.tabLayout.selectTab(pagerAdapter.fragments[0].tab)
            } else {
                addColumn()
            }
        }
    }

    private fun scrollToEnd() {
        binding.tabLayout.fullScroll(View.FOCUS_RIGHT)
    }

    /**
     * Remove icons show only when more than one column exists, and never for PRICE. Titles that
     * start with the default column prefix are renumbered by position, for example after a
     * removal; custom titles are left unchanged.
     */
    private fun updateTabTitles() {
        val tabCount = pagerAdapter.count
        val isVisible = textListType != TextListType.PRICE && tabCount > 1
        pagerAdapter.fragments.forEachIndexed { index, pair ->
            pair.tab.customView?.findViewById<ImageView>(IdResources.removeTab)?.isVisible = isVisible
            pair.tab.customView?.findViewById<TextView>(IdResources.tabTitle)?.apply {
                val title = getString(ResourceIds2.columnTitle)
                if (text.startsWith(title)) {
                    text = "$title ${index + 1}"
                }
            }
        }
    }

    /**
     * Hides the bottom bar and the keyboard, then runs onKeyboardClosed. It uses the given field,
     * falling back to the bar's field.
     */
    override fun onTextInput(keyboard: CustomEditText?, onKeyboardClosed: () -> Unit) {
        val edit = keyboard ?: editText

        binding.bottomBar.visibility = View.GONE

        // Runs the callback once the watcher reports the keyboard closed, and unregisters itself
        // first so the callback fires a single time per registration.
        val listener = object : SoftKeyboardWatcher.KeyboardStateListener {
            override fun onKeyboardOpened(keyboardHeight: Int) {}

            override fun onKeyboardClosed() {
                softKeyboardStateWatcher.removeListener(this)
                onKeyboardClosed.invoke()
            }
        }

        when {
            edit != null -> {
                // ADJUST_NOTHING keeps the layout from resizing while the keyboard goes away.
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
                val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                if (manager != null) {
                    // If the keyboard is open, the callback waits for the close event; otherwise
                    // it runs at once.
                    if (isKeyboardShown(binding.root)) {
                        softKeyboardStateWatcher.addListener(listener)
                        edit.setTextIsSelectable(false)
                        manager.hideSoftInputFromWindow(edit.windowToken, 0)
                        binding.bottomBar.visibility = View.GONE
                    } else {
                        onKeyboardClosed.invoke()
                    }
                } else {
                    onKeyboardClosed.invoke()
                }
            }
            // With no field available, the focused CustomEditText, if any, gets the keyboard
            // hidden for it.
            currentFocus is CustomEditText -> {
                val e = currentFocus as CustomEditText
                e.setTextIsSelectable(false)
                softKeyboardStateWatcher.addListener(listener)
                val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                manager?.hideSoftInputFromWindow(e.windowToken, 0)
                onKeyboardClosed.invoke()
                onKeyboardClosed.invoke()
            }
            else -> onKeyboardClosed.invoke()
        }
    }

    private class BottomBarListener : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {}
    }

    /**
     * Selecting the add tab creates a column, and addColumn then selects the new column's tab.
     * Selecting any other tab moves the pager to that tab's position.
     */
    private class TabSelectedListener(
        private val addTab: TabLayout.Tab,
        private val activity: TextListEditActivity,
        private val binding: ActivityTextListEditBinding
    ) : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab) {
            if (tab == addTab) {
                activity.addColumn()
            } else {
                binding.viewPager.currentItem = tab.position
            }
        }

        override fun onTabUnselected(tab: TabLayout.Tab) {}

        override fun onTabReselected(tab: TabLayout.Tab) {}
    }

    /**
     * Keeps the tab selection in step with swipes. position indexes the column list, which does
     * not include the add tab.
     */
    private class PageChangeListener(
        private val binding: ActivityTextListEditBinding,
        private val activity: TextListEditActivity
    ) : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            binding.tabLayout.selectTab(activity.pagerAdapter.fragments[position].tab)
        }
    }

    /**
     * Focuses the field and asks the input method to show the keyboard with SHOW_IMPLICIT. Nothing
     * happens if the service is unavailable.
     */
    private class KeyboardShower(
        private val activity: TextListEditActivity,
        private val editText: CustomEditText
    ) : Runnable {
        override fun run() {
            editText.requestFocus()
            val manager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            manager?.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    companion object
}

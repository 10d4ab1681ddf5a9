/*
 * Lays instruments out in a titled grid whose span count is either derived from a number of rows
 * or given directly as columns. setupGrid computes the span count, reconfigures the RecyclerView
 * only when that count changes, and reorders the names before handing them to a lazily created
 * InstrumentAdapter. setup reads the title, the names and the row count from the content and
 * delegates to setupGrid. The adapter takes the item width at its first use, so that width follows
 * the screen state at that moment.
 */
package com.ixlevia.telmelix.main.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.decor.GridEdgeDecoration
import com.ironsource.sdk.mediation.R
import com.ixlevia.telmelix.lazyUnsynchronized
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.main.InstrumentSelectionListener
import com.ixlevia.telmelix.main.InstrumentAdapter
import com.ixlevia.telmelix.utils.config.content.ConfigTabContentInstrumentsGrid

class InstrumentsGridView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {
    /**
     * Created on first access with the width computed at that time; the width is not recomputed
     * for this adapter afterwards.
     */
    private val adapter by lazyUnsynchronized {
         InstrumentAdapter(itemWidth)
    }
    private val titleView: AppCompatTextView
    private val iconView: AppCompatImageView
    private val recyclerView: RecyclerView

    init {
        orientation = VERTICAL
        inflate(context, R.layout.instrument_grid_view, this)
        titleView = findViewById(R.id.title_view)
        iconView = findViewById(R.id.grid_icon_view)
        recyclerView = findViewById(R.id.recycler_view)
    }

    // Groups the instruments by index modulo rows, so each row takes every rows-th instrument
    private fun distributeInstruments(instruments: List<String>, rows: Int): List<String> {
        val result = mutableListOf<String>()

        (0..<rows).forEach { row ->
            val range = row until instruments.size step rows

            range.forEach {
                result.add(instruments[it])
            }
        }
        return result
    }

    private val itemWidth: Int
        get() = if (AppCore.isLargeScreen() || AppCore.isLandscape()) {
            // On large screens or in landscape a fixed dimension is used; otherwise an item takes
            // the screen width divided by 1.8, so a 1080 px screen gives 600 px.
            context.resources.getDimensionPixelSize(R.dimen.instrument_with_banner_item_width)
        } else {
            (resources.displayMetrics.widthPixels / 1.8).toInt()
        }

    private fun setTitle(title: String?) {
        titleView.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        titleView.text = title
    }

    private fun setupRecyclerView(spanCount: Int) {
        recyclerView.apply {
            // The layout manager and decoration are rebuilt only when the span count differs, so
            // repeated calls with the same count leave them in place.
            if ((layoutManager as? GridLayoutManager)?.spanCount != spanCount) {
                val itemOffset = resources.getDimensionPixelSize(R.dimen.instrument_grid_item_offset)
                val horizontalSpacing = resources.getDimensionPixelSize(R.dimen.instrument_item_offset)
                val verticalSpacing = resources.getDimensionPixelSize(R.dimen.instrument_grid_item_vertical_spacing)

                layoutManager = GridLayoutManager(context, spanCount)
                addItemDecoration(GridEdgeDecoration(itemOffset, horizontalSpacing, verticalSpacing))
                setHasFixedSize(true)
                // Removing the animator makes list updates apply without animation.
                itemAnimator = null
            }

            // The adapter is attached once; later calls only change its data.
            if (adapter == null) {
                setAdapter(this@InstrumentsGridView.adapter)
            }
        }
    }

    private fun setupRecyclerViewAdapterData(list: List<String>) {
        adapter.setItemList(list)
    }

    fun setupGrid(title: String?, instruments: List<String>, rows: Int) {
        setTitle(title)

        // The span count is the number of instruments divided by rows, rounded up: 6 instruments
        // in 2 rows give 3 and 7 give 4. A rows value of zero throws on the modulo.
        val spanCount = if (instruments.size % rows == 0) {
            instruments.size / rows
        } else {
            (instruments.size / rows.toFloat()).toInt() + 1
        }

        setupRecyclerView(spanCount)
        // In the vertical grid of spanCount columns, the reordered list for the example above puts
        // 0, 2, 4, 6 on the first row and 1, 3, 5 on the second.
        setupRecyclerViewAdapterData(distributeInstruments(instruments, rows))
    }

    /**
     * Uses the column count directly and keeps the given order without redistributing it.
     */
    fun setupGridWithSpan(title: String?, instruments: List<String>, columns: Int) {
        setTitle(title)

        setupRecyclerView(columns)
        setupRecyclerViewAdapterData(instruments)
    }

    /**
     * Accessing the adapter here creates it if no setup has run yet.
     */
    fun setOnInstrumentSelectedListener(listener: InstrumentSelectionListener) {
        adapter.setListener(listener)
    }

    fun setup(category: ConfigTabContentInstrumentsGrid) {
        val title = category.getTitle(context)
        setupGrid(title, category.instruments, category.rows)
    }
}

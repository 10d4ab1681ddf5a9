package com.ixlevia.telmelix.utils.packs.marketing.visual

import android.app.DatePickerDialog
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.utils.packs.marketing.visual.fragment.PackEventEditFragment
import com.ixlevia.telmelix.utils.packs.marketing.visual.fragment.PackEventListOfEventsFragment
import com.ixlevia.telmelix.utils.packs.marketing.visual.fragment.PackEventListOfPacksFragment
import com.ixlevia.telmelix.utils.packs.marketing.visual.fragment.PackEventPackFragment
import java.util.Calendar
import java.util.Date

/**
 * Host of the pack-event editor, the QA screen that the debug screen opens with EXTRA_KEY_PACK_ID (-1: every
 * event). It starts on the list of events (or on the pack's events) and stacks the pages that its pages ask for.
 */
class PackEventActivity : AppCompatActivity() {

    private val viewModel: PackEventViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val packId = intent.getIntExtra("EXTRA_KEY_PACK_ID", -1)
        val pack = if (packId == -1) null else AppCore.getPackManager<PackItem<*>, Any>().getPack(packId)
        viewModel.setCurrentPack(pack)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, if (pack == null) PackEventListOfEventsFragment.newInstance(0) else PackEventPackFragment())
                .commit()
        }
    }

    private fun open(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .replace(android.R.id.content, fragment)
            .addToBackStack(null)
            .commit()
    }

    fun setTitle(title: String) {
        super.setTitle(title)
    }

    /** -1 opens the editor for a new event. */
    fun openEventEditor(id: Long) {
        open(if (id == -1L) PackEventEditFragment() else PackEventEditFragment.newInstance(id))
    }

    /** The list of events; mode 1 picks the events of the current pack. */
    fun openPackSelector(mode: Int) {
        open(PackEventListOfEventsFragment.newInstance(mode))
    }

    /** Opens the list of packs to add to the event [id] (-1: a new event). */
    fun selectEvent(id: Long) {
        open(PackEventListOfPacksFragment.newInstance(id))
    }

    /** Picks a day; the pages get it as the fragment result REQUEST_KEY_DATE_PICKER_RESULT. */
    fun showDatePicker(date: Date) {
        val calendar = Calendar.getInstance().apply { time = date }
        DatePickerDialog(this, { _, year, month, day ->
            calendar.set(year, month, day)
            supportFragmentManager.setFragmentResult(
                "REQUEST_KEY_DATE_PICKER_RESULT", bundleOf("KEY_DATE_PICKER_RESULT" to calendar.timeInMillis)
            )
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
    }

    fun closeScreen() {
        supportFragmentManager.popBackStack()
    }

    fun closeEventsList() {
        supportFragmentManager.popBackStack()
    }
}

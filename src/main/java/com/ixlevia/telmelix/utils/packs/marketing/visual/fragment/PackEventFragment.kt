/*
 * Lets the user create or edit a pack event, meaning a name, a start date, an end date and a list
 * of content packs, and writes it to the view model's pack event store. onCreate picks add or edit
 * mode, loads the packs into an adapter and registers the date picker result listener.
 * onCreateView then binds the views and starts observing the view model. Tapping a date label
 * opens the navigator's date picker, and dateTarget records which date the returned timestamp
 * replaces. Packs chosen on the selection screen come back through view model live data and are
 * appended to the adapter.
 */
package com.ixlevia.telmelix.utils.packs.marketing.visual.fragment

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.setFragmentResultListener
import androidx.recyclerview.widget.RecyclerView
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.data.ContentPackage
import com.ixlevia.telmelix.utils.packs.marketing.visual.adapter.PackEventAddOnsOptions
import com.ixlevia.telmelix.visual.components.PackContentDialog
import com.ixlevia.telmelix.visual.components.PackContentItem
import com.ixlevia.telmelix.visual.fragment.PSPackContentDialog
import packevents.PackEvent
import logging.Logger2
import utils.StringRes
import adapters.PackContentListener
import adapters.PackEventAdapter2
import java.text.SimpleDateFormat
import java.util.Date

class PackEventFragment : PackEventBaseFragment() {

    companion object {
        private const val ARG_PACK_EVENT_ID = "ARG_PACK_EVENT_ID"
        private const val BUNDLE_KEY_ADDED_PACKS_LIST = "BUNDLE_KEY_ADDED_PACKS_LIST"
        private const val BUNDLE_KEY_DATE_TARGET = "BUNDLE_KEY_DATE_TARGET"
        private const val REQUEST_KEY_DATE_PICKER_RESULT = "REQUEST_KEY_DATE_PICKER_RESULT"
        private const val KEY_DATE_PICKER_RESULT = "KEY_DATE_PICKER_RESULT"

        private const val MODE_ADD_EVENT = 0
        private const val MODE_EDIT_EVENT = 1

        // Which date the date picker result is applied to
        private const val PACK_EVENT_START_DATE = 0
        private const val PACK_EVENT_END_DATE = 1

        // Operations reported by the packs adapter
        private const val OPERATION_INFO = 0
        private const val OPERATION_REMOVE = 1

        /**
         * The fragment enters edit mode whenever it has an arguments bundle, so add mode arises
         * only when the fragment is created without this factory.
         */
        fun newInstance(packEventId: Long): PackEventFragment {
            val fragment = PackEventFragment()
            val args = Bundle()
            args.putLong(ARG_PACK_EVENT_ID, packEventId)
            fragment.arguments = args

            return fragment
        }
    }

    /**
     * Stays null in add mode, and also in edit mode when the store has no event for the given id.
     */
    private var packEvent: PackEvent? = null
    /**
     * The default 0 is MODE_ADD_EVENT. onCreate overwrites it before onCreateView or loadPacks
     * read it.
     */
    private var mode = 0

    private lateinit var editTextName: EditText
    private lateinit var tvDateStart: TextView
    private lateinit var tvDateEnd: TextView

    private var packsAdapter: PackEventAdapter2? = null
    private lateinit var packs: MutableList<ContentPackage<*>>
    /**
     * Formats a date as a two-digit day, the full month name and a four-digit year, using the
     * default locale.
     */
    private val dateFormat = SimpleDateFormat("dd MMMM yyyy")

    /**
     * Both dates start at the current time, and edit mode overwrites them with the event's times.
     * These Date objects are also passed to the date picker and are mutated in place by picker
     * results.
     */
    private val startDate = Date()
    private val endDate = Date()
    /**
     * Holds PACK_EVENT_START_DATE or PACK_EVENT_END_DATE and is set by the date label click
     * listeners before the picker opens.
     */
    private var dateTarget = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            // Yields -1 when the key is missing. That id is still passed to the store lookup.
            val packEventId = it.getLong(ARG_PACK_EVENT_ID, -1)
            packEvent = getViewModel().getPackEventStore().getPackEvent(packEventId)

            packEvent?.let {
                startDate.time = it.getStartTime()
                endDate.time = it.getEndTime()
            }

            // Edit mode is chosen from the presence of arguments alone, even when packEvent is
            // null.
            mode = MODE_EDIT_EVENT
            Logger2.log("PackEventFragment MODE_EDIT_EVENT (id: $packEventId)")
        } ?: run {
            mode = MODE_ADD_EVENT
            Logger2.log("PackEventFragment MODE_ADD_EVENT")
        }

        // Must run after mode is set, because without saved ids loadPacks branches on mode.
        loadPacks(savedInstanceState)
        // Restored so that a picker result arriving after recreation still updates the date the
        // user tapped.
        dateTarget = savedInstanceState?.getInt(BUNDLE_KEY_DATE_TARGET, 0) ?: 0
        registerDatePickerListener()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the adapter's current pack ids so a restored fragment keeps the user's additions
        // and removals instead of reloading from the store.
        outState.putIntArray(BUNDLE_KEY_ADDED_PACKS_LIST, packsAdapter?.getAddedPackIds()?.toIntArray())
        outState.putInt(BUNDLE_KEY_DATE_TARGET, dateTarget)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        observeViewModel()
        registerBackPressCallback()

        updateTitle()

        val view = inflater.inflate(R.layout.fragment_pack_event, container, false)

        view.findViewById<TextView>(R.id.event).apply {
            text = StringRes.getString(StringRes.event())
        }

        view.findViewById<TextView>(R.id.headerStartDate).apply {
            text = StringRes.getString(StringRes.startDate())
        }

        view.findViewById<TextView>(R.id.headerEndDate).apply {
            text = StringRes.getString(StringRes.endDate())
        }

        view.findViewById<TextView>(R.id.headerSaleSpecifiedPacks).apply {
            text = StringRes.getString(StringRes.saleSpecifiedPacks())
        }

        editTextName = view.findViewById(R.id.eventNameEditText)
        // The name is prefilled only when editing. In add mode the field starts as the layout
        // leaves it.
        if (mode == MODE_EDIT_EVENT) {
            editTextName.setText(packEvent?.getName())
        }

        tvDateStart = view.findViewById<TextView>(R.id.startDate).apply {
            text = dateFormat.format(startDate)
            setOnClickListener(StartDateClickListener(this@PackEventFragment))

        }

        tvDateEnd = view.findViewById<TextView>(R.id.endDate).apply {
            text = dateFormat.format(endDate)
            setOnClickListener(EndDateClickListener(this@PackEventFragment))
        }

        // The adapter is built in onCreate, so the same adapter and its pack list are reattached
        // when the view is recreated.
        view.findViewById<RecyclerView>(R.id.addOnsRecyclerView)?.adapter = packsAdapter

        view.findViewById<AppCompatButton>(R.id.saveButton).apply {
            text = StringRes.getString(StringRes.addPacks())
            setOnClickListener(SaveClickListener(this@PackEventFragment))
        }

        view.findViewById<AppCompatButton>(R.id.cancelButton).apply {
            text =
                    if (mode == MODE_ADD_EVENT) StringRes.getString(StringRes.createEvent())
                    else StringRes.getString(StringRes.saveEvent())
            setOnClickListener(CancelClickListener(this@PackEventFragment))
        }

        return view
    }

    private fun registerBackPressCallback() {
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // After the first back press this callback stays disabled, unless the dialog is
                    // cancelled without a choice. The dialog is still shown for this press.
                    if (isEnabled) {
                        isEnabled = false
                    }
                    // Saving persists the event and then closes the screen. Discarding closes the
                    // screen without writing anything.
                    AlertDialog.Builder(requireContext())
                        .setMessage(StringRes.getString(StringRes.saveChangesQuestion()))
                        .setPositiveButton(StringRes.getString(StringRes.save())) {
                                _: DialogInterface, _: Int -> savePackEvent()
                        }
                        .setNegativeButton(StringRes.getString(StringRes.discard())) {
                                _: DialogInterface, _: Int -> resetAfterSave()
                        }
                        .setOnCancelListener { isEnabled = true }
                        .create()
                        .show()
                }
            }
        )
    }

    /**
     * Clearing the current pack matters because add mode's loadPacks seeds its list from it.
     * Without this, the next new event would start with the same pack.
     */
    private fun resetAfterSave() {
        getNavigator().closePackEvent()
        getViewModel().clearCurrentPack()
        getViewModel().clearSelectedPacks()
    }

    /**
     * loadPacks assigns packsAdapter in onCreate, so the fallback to the stored event's ids is
     * used only if no adapter exists.
     */
    private fun getSelectedPackIds(): Set<Int> = packsAdapter?.getAddedPackIds() ?: packEvent!!.getPackIds().toSet()

    private fun loadPacks(savedInstanceState: Bundle?) {
        // Saved ids take priority over the store and the view model, so state from before
        // recreation wins.
        val packIds = savedInstanceState?.getIntArray(BUNDLE_KEY_ADDED_PACKS_LIST)
        packs = when {
            packIds != null -> {
                Logger2.log("PackEventFragment load packs from bundle")
                AppCore.getPackManager<PackItem<*>, Any>().getPackagesByIds(packIds)
            }
            else -> {
                Logger2.log("PackEventFragment load packs from store or create new list of one pack")
                when (mode) {
                    MODE_EDIT_EVENT -> {
                        AppCore.getPackManager<PackItem<*>, Any>().getPackagesByIdList(packEvent?.getPackIds()?.toMutableList())
                    }
                    else -> {
                        // A new event starts with the view model's current pack as its only entry,
                        // or with an empty list when there is none.
                        getViewModel().getCurrentPack()?.let { mutableListOf(it) } ?: mutableListOf()
                    }
                }
            }
        }
        packsAdapter = PackEventAdapter2(
            requireContext(),
            packs,
            mutableMapOf(),
            PackEventAddOnsOptions.MODE_REMOVE,
            object : PackContentListener {
                override fun onPackAction(item: PackContentItem, operation: Int, pack: ContentPackage<*>) {
                    // OPERATION_INFO shows the pack's content dialog. OPERATION_REMOVE asks for
                    // confirmation first, and only the positive button removes the pack from the
                    // adapter.
                    when (operation) {
                        OPERATION_INFO ->
                            PSPackContentDialog.newInstance(
                                item,
                                PackContentDialog.PackContentDialogContinueAction.OFFER_TO_CLOSE
                            )
                                .show(parentFragmentManager, "PackContentDialog")
                        OPERATION_REMOVE ->
                            AlertDialog.Builder(requireContext())
                                .setTitle(StringRes.getString(StringRes.removePackTitle()))
                                .setMessage(
                                    StringRes.getString(StringRes.removePackMessage()).toString() + " " + pack.getName()
                                )
                                .setPositiveButton(StringRes.getString(StringRes.remove())) {
                                        _: DialogInterface, _: Int -> packsAdapter?.removePack(pack.getId())
                                }
                                .setNegativeButton(StringRes.getString(StringRes.cancel())) { _: DialogInterface, _: Int -> }
                                .create()
                                .show()
                    }
                }
            }
        ).apply {
            initialize()
        }
    }

    private fun observeViewModel() {
        // Appends the selected packs to the adapter's current list. For example, packs A and B
        // plus selected ids for C give A, B, C. Nothing here removes duplicates, and an empty list
        // leaves everything unchanged.
        getViewModel().getLiveDataPackEventPacksListSelected().observe(viewLifecycleOwner) { packIds ->
            Logger2.log("liveDataPackEventPacksListSelected -> selectedPacks (empty: ${packIds.isEmpty()}) received")
            if (packIds.isNotEmpty()) {
                packsAdapter?.let { adapter ->
                    val updatedPacks = mutableListOf<ContentPackage<*>>()
                    updatedPacks.addAll(adapter.packages)
                    updatedPacks.addAll(AppCore.getPackManager<PackItem<*>, Any>().getPackagesByIds(packIds.toIntArray()))
                    adapter.setPackages(updatedPacks)
                    adapter.notifyDataSetChanged()
                }
                // The selection has been applied, so it is cleared to keep it from being appended
                // again when a new view observes it.
                getViewModel().clearSelectedPacks()
            }
        }
    }

    /**
     * Add mode builds a new PackEvent, while edit mode updates the stored one by its id. Both
     * write the current name, both dates and the selected pack ids, then close the screen.
     */
    private fun savePackEvent() {
        when (mode) {
            MODE_ADD_EVENT -> {
                getViewModel().getPackEventStore().addPackEvent(
                    PackEvent(
                        editTextName.text.toString(),
                        startDate.time,
                        endDate.time,
                        getSelectedPackIds().toMutableSet()
                    )
                )
            }
            MODE_EDIT_EVENT -> {
                getViewModel().getPackEventStore().updatePackEvent(
                    packEvent!!.getId(),
                    editTextName.text.toString(),
                    startDate.time,
                    endDate.time,
                    getSelectedPackIds()
                )
            }
        }

        resetAfterSave()
    }

    private fun registerDatePickerListener() {
        // Registered in onCreate. Fragment results are delivered only once the fragment is
        // started, so tvDateStart and tvDateEnd are already bound by then.
        setFragmentResultListener(REQUEST_KEY_DATE_PICKER_RESULT) { _, bundle ->
            val timestamp = bundle.getLong(KEY_DATE_PICKER_RESULT)
            // Any other dateTarget value leaves both dates unchanged.
            when (dateTarget) {
                PACK_EVENT_START_DATE -> {
                    startDate.time = timestamp
                    tvDateStart.text = dateFormat.format(startDate)
                }

                PACK_EVENT_END_DATE -> {
                    endDate.time = timestamp
                    tvDateEnd.text = dateFormat.format(endDate)
                }
            }
        }
    }

    /**
     * Relies on mode having been set in onCreate, which runs before onCreateView calls this.
     */
    private fun updateTitle() {
        val title =
            if (mode == MODE_ADD_EVENT) StringRes.getString(StringRes.newEventTitle())
            else StringRes.getString(StringRes.editEventTitle())
        getNavigator().setToolbarTitle(title)
    }

    /**
     * Bound to the button whose label reads create or save event, and it persists the event
     * through savePackEvent.
     */
    class CancelClickListener(val fragment: PackEventFragment) : View.OnClickListener {
        override fun onClick(v: View?) {
            fragment.savePackEvent()
        }
    }

    class StartDateClickListener(val fragment: PackEventFragment) : View.OnClickListener {
        override fun onClick(v: View?) {
            // dateTarget is set before the picker opens so the result listener knows which date to
            // replace.
            fragment.dateTarget = PACK_EVENT_START_DATE
            fragment.getNavigator().showDatePicker(fragment.startDate)
        }
    }

    class EndDateClickListener(val fragment: PackEventFragment) : View.OnClickListener {
        override fun onClick(v: View?) {
            fragment.dateTarget = PACK_EVENT_END_DATE
            fragment.getNavigator().showDatePicker(fragment.endDate)
        }
    }

    /**
     * Opens the pack selection screen. The adapter's current pack ids are handed to the view model
     * first and any stale selection is cleared, so the returned selection is the only thing
     * appended. A new event passes -1 as its id.
     */
    class SaveClickListener(val fragment: PackEventFragment) : View.OnClickListener {
        override fun onClick(v: View?) {
            fragment.packsAdapter?.let {
                fragment.getViewModel().clearSelectedPacks()
                fragment.getViewModel().setAddedPacks(it.getAddedPackIds())
            }
            fragment.getNavigator().openPacksSelection(fragment.packEvent?.getId() ?: -1)
        }
    }
}

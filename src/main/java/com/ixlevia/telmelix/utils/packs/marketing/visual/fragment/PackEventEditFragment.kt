/*
 * Lets the user create a new pack event or edit a stored one, with a name, a start and end date,
 * and a list of packs. onCreate picks the mode from the arguments, loads the event and the
 * starting pack list into a PackEventPacksAdapter, and registers a listener for date picker
 * results. onCreateView binds the views, observes pack selections from the shared view model and
 * installs a back-press confirmation. Picked packs come back through the host as a LiveData
 * emission that is merged into the adapter, and dates come back as a fragment result routed by
 * selectedDateIndex. Saving writes to the view model's event store, then closes the screen and
 * resets the shared selection state.
 */
package com.ixlevia.telmelix.utils.packs.marketing.visual.fragment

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
import app.addons.AddOnsListener
import app.addons.PackEventPacksAdapter
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.utils.packs.marketing.visual.adapter.PackEventAddOnsOptions
import com.ixlevia.telmelix.visual.components.PackContentDialog
import com.ixlevia.telmelix.visual.components.PackListItem
import com.ixlevia.telmelix.visual.fragment.PSPackContentDialog
import com.ixlevia.telmelix.utils.packs.marketing.model.PackEvent
import app.marketing.PackEventLogger
import app.marketing.PackEventStrings
import java.text.SimpleDateFormat
import java.util.Date

class PackEventEditFragment : PackEventBaseFragment() {
    /**
     * Starts as add mode and is overwritten in onCreate before any view is built, so every later
     * branch on it sees the final mode.
     */
    private var mode = MODE_ADD_EVENT
    /**
     * Null in add mode, and also in edit mode when the store has no event for the given id.
     */
    private var packEvent: PackEvent? = null
    /**
     * Built once in onCreate by loadPacks. From then on it holds the current pack list, not packs,
     * because removals and merges go through the adapter.
     */
    private var packsAdapter: PackEventPacksAdapter? = null
    private var packs: List<PackItem<*>>? = null

    private lateinit var tvDateStart: TextView
    private lateinit var tvDateEnd: TextView
    private lateinit var editTextName: EditText
    /**
     * 0 sends the next date picker result to the start date and any other value sends it to the
     * end date. It is saved with the instance state, so a result that arrives after recreation
     * still lands on the field that was tapped.
     */
    private var selectedDateIndex = 0
    /**
     * Both dates are changed in place through their time field rather than replaced, so the same
     * objects are handed to the picker and reformatted for display.
     */
    private var startDate = Date()
    private var endDate = Date()
    /**
     * Two-digit day, full month name and four-digit year, in the device's default locale.
     */
    private val dateFormat = SimpleDateFormat("dd MMMM yyyy")

    companion object {
        private const val ARG_PACK_EVENT_ID = "ARG_PACK_EVENT_ID"
        private const val MODE_EDIT_EVENT = 1
        private const val MODE_ADD_EVENT = 0
        private const val BUNDLE_KEY_ADDED_PACKS_LIST = "BUNDLE_KEY_ADDED_PACKS_LIST"
        private const val BUNDLE_KEY_SELECTED_DATE_INDEX = "BUNDLE_KEY_SELECTED_DATE_INDEX"

        // Always sets the arguments bundle, and that is what makes onCreate choose edit mode. The
        // id is read back with -1 as the fallback.
        fun newInstance(id: Long): PackEventEditFragment {
            val arguments = Bundle()
            arguments.putLong(ARG_PACK_EVENT_ID, id)
            val fragment = PackEventEditFragment()
            fragment.arguments = arguments
            return fragment
        }
    }

    /**
     * Prefers the adapter's ids, which include additions and removals made on this screen. The
     * stored event's ids are only a fallback and need packEvent to be non-null.
     */
    private fun getSelectedPackIds(): Set<Int> = packsAdapter?.getItemIds() ?: packEvent!!.packIds.toSet()

    /**
     * Restored ids win over everything else. With a saved bundle holding ids 3 and 7, those two
     * packs are fetched and the event and the current pack are ignored. Without saved ids, edit
     * mode loads the event's stored packs, and add mode starts with the view model's current pack
     * or an empty list if there is none.
     */
    private fun loadPacks(savedInstanceState: Bundle?) {
        packs = savedInstanceState?.let { bundle ->
            bundle.getIntArray(BUNDLE_KEY_ADDED_PACKS_LIST)?.let { ids ->
                PackEventLogger.log("PackEventFragment load packs from bundle")
                AppCore.getPackManager<PackItem<*>, Any>().getPacksFromArray(ids)
            }
        } ?: run {
            PackEventLogger.log("PackEventFragment load packs from store or create new list of one pack")
            if (mode == MODE_EDIT_EVENT) {
                AppCore.getPackManager<PackItem<*>, Any>().getPacksFromIds(packEvent?.packIds?.toMutableList())
            } else {
                viewModel().getCurrentPack()?.let { mutableListOf(it) } ?: mutableListOf()
            }
        }

        packsAdapter = PackEventPacksAdapter(
            packs!!,
            LinkedHashMap<Int, Boolean>(),
            PackEventAddOnsOptions.MODE_REMOVE,
            object : AddOnsListener {
                override fun onPackAction(
                    option: PackListItem,
                    packNumber: Int,
                    pack: PackItem<*>
                ) {
                    // 0 opens the pack's content dialog. 1 asks for confirmation and removes the
                    // pack from the adapter by packId only when the positive button is pressed.
                    // Other values do nothing.
                    when (packNumber) {
                        0 -> {
                            PSPackContentDialog.newInstance(
                                packItem = option,
                                continueAction = PackContentDialog.PackContentDialogContinueAction.OFFER_TO_CLOSE
                            ).show(parentFragmentManager, "PackContentDialog")
                        }

                        1 -> {
                            val alertBuilder = AlertDialog.Builder(requireContext())

                            alertBuilder
                                .setTitle(PackEventStrings.getString2(PackEventStrings.getStringId25()))
                                .setMessage(PackEventStrings.getString2(PackEventStrings.getStringId33()) + " ${pack.name}")
                                .setPositiveButton(PackEventStrings.getString2(PackEventStrings.getStringId8())) { _, _ ->
                                    packsAdapter?.removeItemById(pack.packId)
                                }
                                .setNegativeButton(PackEventStrings.getString2(PackEventStrings.getStringId9())) { _, _ ->
                                }.create().show()
                        }
                    }
                }
            }
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Edit mode is chosen whenever an arguments bundle exists. The dates are copied from the
        // event only if the lookup found one, otherwise both keep the time at which the fragment
        // was created.
        arguments?.let { bundle ->
            val eventId = bundle.getLong(ARG_PACK_EVENT_ID, -1)
            packEvent = viewModel().getPackEventStore().findEvent(eventId)
            packEvent?.let { event ->
                startDate.time = event.startTime
                endDate.time = event.endTime
            }
            mode = MODE_EDIT_EVENT
            PackEventLogger.log("PackEventFragment MODE_EDIT_EVENT (id: $eventId)")
        } ?: run {
            mode = MODE_ADD_EVENT
            PackEventLogger.log("PackEventFragment MODE_ADD_EVENT")
        }

        // Must run after mode and packEvent are set, because loadPacks branches on both.
        loadPacks(savedInstanceState)

        selectedDateIndex = savedInstanceState?.getInt(BUNDLE_KEY_SELECTED_DATE_INDEX, 0) ?: 0
        // Registered in onCreate so the listener exists before any picker result can be delivered.
        registerDatePickerListener()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Both calls use the view lifecycle, so the observer and the back-press callback are
        // removed when this view is destroyed and added again for a new one.
        observeSelectedPacks()
        setupBackPressHandler()
        updateTitle()
        val view = inflater.inflate(R.layout.fragment_pack_event_edit, container, false)

        view.findViewById<TextView>(R.id.event_name_text_view).text =
            PackEventStrings.getString2(PackEventStrings.getStringId26())
        view.findViewById<TextView>(R.id.start_date_title_text_view).text =
            PackEventStrings.getString2(PackEventStrings.getStringId29())
        view.findViewById<TextView>(R.id.end_date_title_text_view).text =
            PackEventStrings.getString2(PackEventStrings.getStringId30())
        view.findViewById<TextView>(R.id.pack_list_text_view).text =
            PackEventStrings.getString2(PackEventStrings.getStringId31())

        editTextName = view.findViewById<EditText>(R.id.event_name_edit_text).apply {
            if (mode == MODE_EDIT_EVENT) {
                setText(packEvent?.name)
            }
        }

        tvDateStart = view.findViewById<TextView>(R.id.start_date_text_view).apply {
            text = dateFormat.format(startDate)
            setOnClickListener { onStartDateClicked(it) }
        }

        tvDateEnd = view.findViewById<TextView>(R.id.end_date_text_view).apply {
            text = dateFormat.format(endDate)
            setOnClickListener { onEndDateClicked(it) }
        }

        // The adapter outlives the view, so a recreated view shows the same pack list without
        // reloading it.
        view.findViewById<RecyclerView>(R.id.pack_recycler_view)?.adapter = packsAdapter

        view.findViewById<AppCompatButton>(R.id.add_packs_btn).apply {
            text = PackEventStrings.getString2(PackEventStrings.getStringId5())
            setOnClickListener { onPacksClicked(it) }
        }

        view.findViewById<AppCompatButton>(R.id.save_event_btn).apply {
            text = if (mode == MODE_ADD_EVENT) {
                PackEventStrings.getString2(PackEventStrings.getStringId23())
            } else {
                PackEventStrings.getString2(PackEventStrings.getStringId6())
            }
            setOnClickListener { onConfirmClicked(it) }
        }

        return view
    }

    /**
     * Replaces the view model's selection with the ids now listed before asking the host to open
     * the pack picker, so packs already on this screen start out selected there. -1 is passed when
     * there is no stored event.
     */
    private fun onPacksClicked(v: View?) {
        packsAdapter?.let { adapter ->
            viewModel().clearSelected()
            viewModel().setSelectedPacks(
                selected = adapter.getItemIds()
            )
        }

        host().selectEvent(
            id = packEvent?.id ?: -1
        )
    }

    private fun onConfirmClicked(v: View) {
        savePackEvent()
    }

    private fun observeSelectedPacks() {
        viewModel()
            .getLiveDataPackEventPacksListSelected()
            .observe(viewLifecycleOwner) { selectedPacks ->
                PackEventLogger.log(
                    "liveDataPackEventPacksListSelected -> selectedPacks (empty: ${selectedPacks.isEmpty()}) received"
                )
                // An empty emission is ignored. A non-empty one is appended to the adapter's
                // current packs rather than replacing them, and ids already shown are filtered
                // out here.
                if (selectedPacks.isNotEmpty()) {
                    packsAdapter?.let { adapter ->
                        val shownIds = adapter.getItemIds()
                        val packList = mutableListOf<PackItem<*>>()
                        packList.addAll(adapter.packs)
                        packList.addAll(
                            AppCore.getPackManager<PackItem<*>, Any>().getPacksFromArray(
                                selectedPacks.filter { it !in shownIds }.toIntArray()
                            )
                        )
                        adapter.setPacks(packList)
                    }
                }
            }
    }

    private fun onStartDateClicked(v: View) {
        selectedDateIndex = 0
        host().showDatePicker(startDate)
    }

    private fun onEndDateClicked(v: View) {
        selectedDateIndex = 1
        host().showDatePicker(endDate)
    }

    private fun registerDatePickerListener() {
        // Each result with this key updates one date and its label, chosen by the value of
        // selectedDateIndex when the result is delivered.
        setFragmentResultListener("REQUEST_KEY_DATE_PICKER_RESULT") { _, bundle ->
            val date = bundle.getLong("KEY_DATE_PICKER_RESULT")
            if (selectedDateIndex == 0) {
                startDate.time = date
                tvDateStart.text = dateFormat.format(startDate)
            } else {
                endDate.time = date
                tvDateEnd.text = dateFormat.format(endDate)
            }
        }
    }

    private fun updateTitle() {
        host().setTitle(
            title = if (mode == MODE_ADD_EVENT) {
                PackEventStrings.getString2(PackEventStrings.getStringId16())
            } else {
                PackEventStrings.getString2(PackEventStrings.getStringId17())
            }
        )
    }

    /**
     * Add mode stores a new PackEvent built from the name field, both dates as millisecond times
     * and the selected ids. Edit mode updates the existing event by id, which needs packEvent to
     * be non-null. In both modes the screen is then closed.
     */
    private fun savePackEvent() {
        if (mode == MODE_ADD_EVENT) {
            viewModel().getPackEventStore().addEvent(
                event = PackEvent(
                    editTextName.text.toString(),
                    startDate.time,
                    endDate.time,
                    getSelectedPackIds().toMutableSet()
                )
            )
        } else {
            viewModel().getPackEventStore().updateEvent(
                packEvent!!.id,
                editTextName.text.toString(),
                startDate.time,
                endDate.time,
                getSelectedPackIds()
            )
        }
        closeFragment()
    }

    private fun setupBackPressHandler() {
        // Enabled from the start, so the first back press on this screen shows the save-or-discard
        // dialog instead of leaving.
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // After the first back press the callback stays disabled, unless the dialog is
                // cancelled without a choice, which turns it back on.
                if (isEnabled) {
                    isEnabled = false
                }
                AlertDialog.Builder(requireContext())
                    .setMessage(PackEventStrings.getString2(PackEventStrings.getStringId1()))
                    .setPositiveButton(PackEventStrings.getString2(PackEventStrings.getStringId3())) { _, _ -> saveAndExit() }
                    .setNegativeButton(PackEventStrings.getString2(PackEventStrings.getStringId4())) { _, _ -> exitWithoutSaving() }
                    .setOnCancelListener { isEnabled = true }
                    .create()
                    .show()
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, callback)
    }

    private fun saveAndExit() {
        savePackEvent()
    }

    private fun exitWithoutSaving() {
        closeFragment()
    }

    /**
     * Closes the screen first, then resets the shared view model state and selection, so the next
     * editor opened does not inherit this one's picks.
     */
    private fun closeFragment() {
        host().closeScreen()
        viewModel().resetState()
        viewModel().clearSelected()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores null when there is no adapter. On restore, loadPacks then falls back to the event
        // or the current pack.
        outState.putIntArray(BUNDLE_KEY_ADDED_PACKS_LIST, packsAdapter?.getItemIds()?.toIntArray())
        outState.putInt(BUNDLE_KEY_SELECTED_DATE_INDEX, selectedDateIndex)
    }
}

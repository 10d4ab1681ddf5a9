/*
 * Shows pack events in one of two modes read from the fragment arguments: mode 0 offers edit and
 * remove on each row, and other modes offer selection for the current pack. onCreate reads the
 * mode and builds the adapter, passing it the map of selected ids that may be refilled from saved
 * state. onCreateView then observes the view model's event LiveData and wires the buttons.
 * Selected ids go from the adapter into the Bundle when state is saved, and into the store on save
 * before the host closes the list.
 */
package com.ixlevia.telmelix.utils.packs.marketing.visual.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.Observer

import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.utils.packs.marketing.visual.adapter.PackEventAdapter

import listeners.PackEventOptionsListener
import app.marketing.PackEventStrings

/**
 * Fragment that shows list of events and allows creation of new one.
 * 1. In mode 0 shows all existing events with remove and edit options and allows creation of new one.
 * 2. In mode 1 shows the events of the selected pack, allows navigation to new event creation screen
 *    and saving of the selection. Selected are marked as selected.
 */
class PackEventListOfEventsFragment : PackEventBaseFragment() {

    private var mode: Int = 0
    private var listView: ListView? = null
    private var adapter: PackEventAdapter? = null
    /**
     * Filled from saved state before the adapter is built, because the map is handed to the
     * adapter's constructor.
     */
    private val selectedEvents: MutableMap<Long, Boolean> = mutableMapOf()

    /**
     * Mode 0 gives REMOVE_EDIT, and any other value, not just 1, gives SELECT.
     */
    private val optionsType: PackEventAdapter.ElementOptionsType
        get() = if (mode == 0) {
            PackEventAdapter.ElementOptionsType.REMOVE_EDIT
        } else {
            PackEventAdapter.ElementOptionsType.SELECT
        }

    private fun initAdapter(savedInstanceState: Bundle?) {
        // Selection is restored only in mode 1
        if (mode == 1 && savedInstanceState != null) {
            // Emptied before the refill so that only the saved ids end up marked.
            selectedEvents.clear()
            // A null array, which onSaveInstanceState stores when the adapter is null, leaves the
            // map empty.
            savedInstanceState.getLongArray("BUNDLE_KEY_SELECTED_EVENTS_LIST")?.forEach { id ->
                selectedEvents[id] = true
            }
        }

        // Starts with an empty list, and rows arrive only through the observer set up in
        // onCreateView.
        adapter = PackEventAdapter(requireContext(), emptyList(), EventActionListener(this), optionsType, selectedEvents)
    }

    private fun observeViewModel() {
        // Bound to viewLifecycleOwner, so the observer ends with the view and is registered again
        // on each onCreateView.
        viewModel().getLiveDataPackEvents().observe(viewLifecycleOwner, Observer { events ->
            if (mode == 0) {
                adapter?.setEvents(events)
            } else {
                // In mode 1 the store is queried for the selected pack's events on each change, so
                // edits and removals still refresh it. With no selected pack the delivered list shows.
                adapter?.setEvents(viewModel().getCurrentPack()?.let { viewModel().getPackEventStore().eventsForPack(it.getPackId(), true) } ?: events)
            }
        })
    }

    private fun updateTitle() {
        host().setTitle(PackEventStrings.getString2(if (mode == 0) {
            PackEventStrings.getStringId19()
        } else {
            PackEventStrings.getStringId18()
        }))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            // With no arguments the mode stays 0, and getInt also returns 0 for a missing key.
            mode = it.getInt("ARG_MODE")
        }

        // Runs in onCreate, not onCreateView, so the adapter and its selection outlive view
        // recreation for as long as this instance lives.
        initAdapter(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        observeViewModel()
        updateTitle()

        val root = inflater.inflate(R.layout.fragment_packs_list, container, false)
        listView = root.findViewById(R.id.listView)
        listView?.adapter = adapter

        val newBtn: AppCompatButton = root.findViewById(R.id.create)
        newBtn.setText(PackEventStrings.getString2(PackEventStrings.getStringId23()))
        newBtn.setOnClickListener(::onCreateButtonClick)

        // The save button is set up only in mode 1, and otherwise keeps the visibility it has in
        // the layout.
        if (mode == 1) {
            val saveBtn: AppCompatButton = root.findViewById(R.id.save)
            saveBtn.visibility = View.VISIBLE
            saveBtn.text = PackEventStrings.getString2(PackEventStrings.getStringId35())
            saveBtn.setOnClickListener(::onConfirmButtonClick)
        }
        return root
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the selected ids in every mode, although only mode 1 reads them back in
        // initAdapter.
        outState.putLongArray("BUNDLE_KEY_SELECTED_EVENTS_LIST", adapter?.getSelectedIds()?.toLongArray())
    }

    private fun onCreateButtonClick(view: View) {
        // -1 opens the editor for a new event
        host().openEventEditor(-1)
    }

    private fun onConfirmButtonClick(view: View) {
        // With no current pack nothing is assigned, but the list still closes.
        viewModel().getCurrentPack()?.apply {
            adapter?.getSelectedIds()?.let {
                viewModel().getPackEventStore().assignEvents(getPackId(), it)
            }
        }

        host().closeEventsList()
    }

    /**
     * Actions listener.
     */
    class EventActionListener constructor(private val fragment: PackEventListOfEventsFragment): PackEventOptionsListener {
        /**
         * Passes the event's own id, unlike the -1 that the create button uses.
         */
        override fun onEditClick(id: Long) {
            fragment.host().openEventEditor(id)
        }

        override fun onRemoveClick(id: Long, eventName: String) {
            // The event is removed only from the positive button, and the negative button just
            // dismisses the dialog.
            val builder = AlertDialog.Builder(fragment.requireContext())
                .setTitle(PackEventStrings.getString2(PackEventStrings.getStringId7()))
                .setMessage(eventName)
                .setPositiveButton(PackEventStrings.getString2(PackEventStrings.getStringId8())) { _, _ -> fragment.viewModel().getPackEventStore().removeEvent(id) }
                .setNegativeButton(PackEventStrings.getString2(PackEventStrings.getStringId9())) { _, _ -> }
                .create()

            builder.show()
        }
    }

    companion object {
        fun newInstance(mode: Int): PackEventListOfEventsFragment {
            return PackEventListOfEventsFragment().apply {
                // The mode travels in the arguments so that onCreate can read it back under the
                // same key after the fragment is recreated.
                arguments = Bundle().apply { putInt("ARG_MODE",mode) }
            }
        }
    }
}

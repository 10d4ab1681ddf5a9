/*
 * Renders a list of pack events as rows showing each event's name plus start and end dates, with
 * the row's buttons chosen by ElementOptionsType. Remove and edit taps go straight to the
 * PackEventOptionsListener with the event's id. Select taps flip a flag in the selected map and
 * redraw the list, and each redraw colors the row from that map. Because the map is keyed by event
 * id rather than by position, selections survive setEvents replacing the list.
 */
package com.ixlevia.telmelix.utils.packs.marketing.visual.adapter

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.utils.packs.marketing.model.PackEvent
import listeners.PackEventOptionsListener
import app.marketing.PackEventLogger
import app.marketing.PackEventStrings
import java.text.SimpleDateFormat

/**
 * A selected map passed in is used by reference, so the caller sees every toggle made here; the
 * default starts empty.
 */
class PackEventAdapter(
    context: Context,
    eventList: List<PackEvent>,
    private val listener: PackEventOptionsListener,
    private val elementOptionsType: ElementOptionsType,
    private val selected: MutableMap<Long, Boolean> = mutableMapOf()
) : BaseAdapter(), View.OnClickListener {

    /**
     * REMOVE_EDIT shows the remove and edit buttons, REMOVE only remove, and SELECT only the
     * select button plus background coloring.
     */
    enum class ElementOptionsType {
        REMOVE_EDIT,
        REMOVE,
        SELECT
    }

    private var events: List<PackEvent> = eventList
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Formats dates as day, full month name and four-digit year, using the default locale.
     */
    private val dateFormat = SimpleDateFormat("dd MMMM yyyy")
    private val unselectedColor: Int
    private val selectedColor: Int

    /**
     * The unselected color is the theme's colorPrimary value resolved at construction, so it
     * follows the theme of the given context.
     */
    init {
        val typedValue = TypedValue()
        context.theme.resolveAttribute(R.attr.colorPrimary, typedValue, true)
        unselectedColor = typedValue.data
        selectedColor = context.resources.getColor(R.color.secondary_positive)
    }

    /**
     * A missing id counts as false, so the first toggle stores true and the second stores false;
     * entries are never removed.
     */
    private fun toggleSelection(eventId: Long) {
        selected[eventId] = !(selected[eventId] ?: false)
    }

    /**
     * Keys toggled back to false stay in the map but are filtered out here; order follows the
     * map's iteration order.
     */
    fun getSelectedIds(): List<Long> {
        return selected.keys.filter { selected[it] == true }
    }

    override fun getCount(): Int {
        return events.size
    }

    override fun getItem(position: Int): Any {
        return events[position]
    }

    /**
     * Row ids are event ids, not positions.
     */
    override fun getItemId(position: Int): Long {
        return events[position].id
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Reuses a recycled row when the list supplies one, otherwise inflates a fresh row without
        // attaching it.
        val view = convertView ?: inflater.inflate(R.layout.purchase_list_element_pc, parent, false)

        val event = getItem(position) as PackEvent

        // Set up the TextViews with the dates and the event name
        val eventNameTextView = view.findViewById<TextView>(R.id.lbl_time)
        eventNameTextView.text = PackEventStrings.getString2(PackEventStrings.getStringId26())

        val eventNameValue = view.findViewById<TextView>(R.id.lbl_time_value)
        eventNameValue.text = event.name

        val startDateTextView = view.findViewById<TextView>(R.id.lbl_startDate)
        startDateTextView.text = PackEventStrings.getString2(PackEventStrings.getStringId29())

        val startDateValue = view.findViewById<TextView>(R.id.lbl_startDate_value)
        startDateValue.text = dateFormat.format(event.startTime)

        val endDateTextView = view.findViewById<TextView>(R.id.lbl_endDate)
        endDateTextView.text = PackEventStrings.getString2(PackEventStrings.getStringId30())

        val endDateValue = view.findViewById<TextView>(R.id.lbl_endDate_value)
        endDateValue.text = dateFormat.format(event.endTime)

        if (elementOptionsType == ElementOptionsType.REMOVE || elementOptionsType == ElementOptionsType.REMOVE_EDIT) {
            // Set up the remove button
            val removeButton = view.findViewById<ImageView>(R.id.remove_button)
            removeButton.visibility = View.VISIBLE
            // The click lambda captures this position's event, and a recycled row gets it replaced
            // on its next getView.
            removeButton.setOnClickListener {
                PackEventLogger.log("ADAPTER REMOVE EVENT")
                listener.onRemoveClick(event.id, event.name)
            }
        }

        if (elementOptionsType == ElementOptionsType.REMOVE_EDIT) {
            // Set up the edit button
            val editButton = view.findViewById<ImageView>(R.id.edit_button)
            editButton.visibility = View.VISIBLE
            editButton.setOnClickListener {
                PackEventLogger.log("ADAPTER EDIT EVENT")
                listener.onEditClick(event.id)
            }
        }

        if (elementOptionsType == ElementOptionsType.SELECT) {
            // Set up the select button
            val selectButton = view.findViewById<ImageView>(R.id.select_button)
            selectButton.visibility = View.VISIBLE
            selectButton.setOnClickListener {
                PackEventLogger.log("ADAPTER SELECT EVENT")
                toggleSelection(event.id)
                notifyDataSetChanged()
            }
            // Ids never toggled have no entry and fall back to the unselected color.
            val backgroundColor = if (selected[event.id] == true) selectedColor else unselectedColor
            view.setBackgroundColor(backgroundColor)
        }

        return view
    }

    /**
     * Only the list reference changes; selection flags are keyed by id and carry over to the new
     * list.
     */
    fun setEvents(newEventList: List<PackEvent>) {
        events = newEventList
        notifyDataSetChanged()
    }

    override fun onClick(v: View?) {

    }
}

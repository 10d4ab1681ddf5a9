/*
 * Shows the view model's current pack, with its name, id and a preview image loaded with Glide,
 * above a list of stored pack events. Each event can be removed after confirmation or opened in
 * the event editor through the host. The adapter is created in onCreate and reused across views,
 * and observePacks refreshes it from the view model whenever the pack events LiveData emits. The
 * add button hands off to the host's pack selector. The preview request and view references are
 * cleared when the view or the fragment goes away.
 */
package com.ixlevia.telmelix.utils.packs.marketing.visual.fragment

import com.ixlevia.telmelix.data.PackItem
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import listeners.PackEventOptionsListener
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.packs.marketing.visual.adapter.PackEventAdapter
import app.marketing.PackEventStrings
import app.glide.bitmap.ShimmerPlaceholder

class PackEventPackFragment : PackEventBaseFragment() {

    private var adapter: PackEventAdapter? = null
    private var listView: ListView? = null
    private var imageView: AppCompatImageView? = null
    private var requestManager: RequestManager? = null
    private var requestOptions: RequestOptions? = null

    /**
     * Removal only touches the event store. The list on screen changes only through observePacks,
     * the one place that feeds the adapter new events.
     */
    private fun setupAdapter(savedInstanceState: Bundle?) {
        val eventEventListener = object : PackEventOptionsListener {
            override fun onRemoveClick(id: Long, name: String) {
                AlertDialog
                    .Builder(requireContext())
                    .setTitle(PackEventStrings.getString2(PackEventStrings.getStringId7()))
                    .setMessage(PackEventStrings.getString2(PackEventStrings.getStringId34()) + " $name")
                    .setPositiveButton(PackEventStrings.getString2(PackEventStrings.getStringId8())) { _, _ ->
                        viewModel().getPackEventStore().removeEvent(id)
                    }
                    .setNegativeButton(PackEventStrings.getString2(PackEventStrings.getStringId9())) { _, _ -> }
                    .create()
                    .show()
            }

            override fun onEditClick(id: Long) {
                host().openEventEditor(id)
            }
        }

        // The initial event list is read once here, and later lists come from observePacks.
        adapter =
            PackEventAdapter(
                context = requireContext(),
                eventList = viewModel().getPackEvents(),
                listener = eventEventListener,
                elementOptionsType = PackEventAdapter.ElementOptionsType.REMOVE_EDIT
            )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Tied to this fragment's lifecycle. Preview images are not written to the disk cache,
        // load at low priority, are center-cropped and show a shimmer placeholder until they
        // arrive.
        requestManager = Glide.with(this)
        requestOptions = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .priority(Priority.LOW)
            .centerCrop()
            .placeholder(ShimmerPlaceholder.createDrawable())

        setupAdapter(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The observer uses the view lifecycle, so it is dropped with the view and registered
        // again for each new one.
        observePacks()
        updatePackTitle()
        val view = inflater.inflate(R.layout.fragment_pack_event_pack, container, false)

        // Without a current pack, the header labels, name, id and preview stay as the layout
        // defines them, and imageView stays null.
        viewModel().getCurrentPack()?.let { pack ->
            view.findViewById<TextView>(R.id.id_text_view_id).text =
                PackEventStrings.getString2(PackEventStrings.getStringId27())

            view.findViewById<TextView>(R.id.pack_name_text_view).text = pack.name
            view.findViewById<TextView>(R.id.pack_id_text_view).text =
                PackEventStrings.getString2(PackEventStrings.getStringId28())

            view.findViewById<TextView>(R.id.pack_id_text_view_id).text =
                pack.packId.toString()

            view.findViewById<AppCompatImageView>(R.id.im_pack_list_icon).apply {
                requestManager!!.load(AppCore.getPackManager<PackItem<*>, Any>().getPackPreviewUri(pack.packId))
                    .apply(requestOptions!!)
                    .into(this)
                // Kept so onDestroyView can cancel the preview request on this view.
                imageView = this
            }
        }

        view.findViewById<TextView>(R.id.pack_screen_text_view).text =
            PackEventStrings.getString2(PackEventStrings.getStringId32())

        listView = view.findViewById(com.ironsource.sdk.mediation.R.id.listView)
        listView?.adapter = adapter

        view.findViewById<AppCompatButton>(R.id.add_event_btn).apply {
            text = PackEventStrings.getString2(PackEventStrings.getStringId24())
            setOnClickListener { onAddClicked(it) }
        }

        return view
    }

    private fun observePacks() {
        // The emitted value is not used. Each emission re-reads the full event list from the view
        // model.
        viewModel().getLiveDataPackEvents().observe(viewLifecycleOwner) { pack ->
            adapter?.setEvents(
                newEventList = viewModel().getPackEvents()
            )
        }
    }

    private fun onAddClicked(v: View?) {
        host().openPackSelector(1)
    }

    private fun updatePackTitle() {
        // Sets no title when there is no current pack, leaving whatever title the host already
        // shows.
        viewModel().getCurrentPack()?.let { pack ->
            host().setTitle(
                title = "${PackEventStrings.getString2(PackEventStrings.getStringId18())} \"${pack.name}\""
            )
        }
    }

    override fun onDestroyView() {
        // Clears the preview request and drops view references when the view hierarchy goes away.
        imageView?.let { view ->
            requestManager?.clear(view)
        }
        imageView = null
        listView?.adapter = null
        listView = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears any preview request still held when the fragment is destroyed.
        imageView?.let { view ->
            requestManager?.let { manager ->
                manager.clear(view)
            }
        }
    }
}

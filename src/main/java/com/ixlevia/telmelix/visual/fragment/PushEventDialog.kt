/*
 * Shows an event received through a push action as a dialog with a title, a description, a picture
 * and a grid of packs looked up by their ids. The action comes from the fragment arguments, which
 * newInstance writes and onViewCreated reads back under the same key. The pack list is filled only
 * when the pack manager invokes the callback passed to addListener. For the whole time the dialog
 * is attached it listens on the default EventBus. While it is resumed and visible, it turns
 * download events into per-item refreshes of the adapter or into error messages.
 */
package com.ixlevia.telmelix.visual.fragment

import android.content.Context
import android.os.Bundle
import android.util.Pair
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.ironsource.sdk.mediation.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.ListItem
import com.ixlevia.telmelix.push.PushAction
import com.ixlevia.telmelix.visual.components.PackActionListener
import com.ixlevia.telmelix.visual.components.PackDownloadRequest
import app.pager.ItemListAdapter
import org.greenrobot.eventbus.EventBus
import app.decoration.GridSpacingDecoration
import app.packs.BasePackManager
import ui.geometry.DownloadEvent
import app.glide.bitmap.ShimmerPlaceholder
import app.listeners.PackEventListener
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PushEventDialog : DialogFragment(R.layout.push_event_dialog), View.OnClickListener, PackEventListener {

    /**
     * Assigned in onViewCreated. The download handlers only reach it after the isResumed check, by
     * which point the view has been created.
     */
    private lateinit var addOnsAdapter: ItemListAdapter
    private lateinit var recyclerView: RecyclerView

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registering here and unregistering in onDetach ties the subscription to attachment, not
        // to the view, which is why onDownloadEvent checks state itself.
        EventBus.getDefault().register(this)
    }

    override fun onDetach() {
        super.onDetach()
        EventBus.getDefault().unregister(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, AppCore.getThemeId())
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Detaches the adapter from the RecyclerView of the destroyed view. A new adapter is
        // created on the next onViewCreated.
        recyclerView.adapter = null
    }

    override fun onClick(v: View) {
        when(v.id) {
            R.id.close_view -> dismiss()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadEvent(event: DownloadEvent) {
        // Events that arrive while the dialog is paused or hidden are dropped, not queued, so the
        // list can miss progress until the next event for that pack.
        if (!isResumed || !isVisible) return
        // Types 1, 2 and 3 all end in updateAddOnItem, type 4 shows an error, and any other type
        // is ignored.
        when (event.type) {
            2 -> updateAddOnItem(event)
            3 -> onDownloadCompleted(event)
            1 -> onDownloadStarted(event)
            4 -> showDownloadError(event)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val titleView = view.findViewById<TextView>(R.id.title_view)
        val descriptionView = view.findViewById<TextView>(R.id.description_view)
        val imageView = view.findViewById<ImageView>(R.id.image_view)
        val closeView = view.findViewById<ImageView>(R.id.close_view)
        closeView?.setOnClickListener(this)

        // With missing arguments or a value of another type, an empty action is used, so the texts
        // are blank and the pack list stays empty.
        val pushAction = arguments?.get("ARG_PUSH_ACTION") as? PushAction.OpenEventDialog ?: PushAction.OpenEventDialog("", "", "", "", intArrayOf())

        titleView.text = pushAction.name
        descriptionView.text = pushAction.description

        Glide.with(view)
            .load(pushAction.picUrl)
            .placeholder(ShimmerPlaceholder.createDrawable())
            .into(imageView)

        // The host activity must implement PackActionListener, or this cast throws.
        addOnsAdapter = ItemListAdapter(requireActivity() as PackActionListener)
        addOnsAdapter.setAdClickListener(this)
        recyclerView = view.findViewById(R.id.recycler_view)
        val itemMargin = resources.getDimensionPixelSize(R.dimen.push_event_item_margin)
        recyclerView.addItemDecoration(GridSpacingDecoration(itemMargin))
        recyclerView.adapter = addOnsAdapter

        val manager = AppCore.getPackManager<com.ixlevia.telmelix.data.PackItem<*>, Any>()
        // The lookup waits until the manager calls back, so the grid stays empty until then.
        manager.addListener {
            loadPackagesInBackground(pushAction, this, manager)
        }
    }

    override fun onListItemClick(item: ListItem) {
        if (item is ListItem.PackItem) {
            // Opens the content dialog only for pack items. Any other kind of list item is
            // ignored.
            BasePackManager.attach(requireActivity())
                .showPackContentDialog(PackDownloadRequest(item.pack, 2), 0, false, false, true, null)
        }
    }

    private fun showDownloadError(event: DownloadEvent) {
        val manager = BasePackManager.attach(requireActivity())
        // Known error codes get a fixed message, any other code is reported with its details
        when (val code = event.code) {
            -100 -> {
                manager.showErrorMessage(R.string.pack_no_internet_message)
            }
            1006 -> {
                manager.showErrorMessage(R.string.not_enough_space)
            }
            1008 -> {
                manager.showErrorMessage(R.string.some_download_error)
            }
            else -> {
                // Any other code, for example 500, is passed on as both its string and its number,
                // together with the pack id and the event message.
                manager.onDownloadError(code.toString(), event.packId, code, event.message)
            }
        }
    }

    private fun updateAddOnItem(event: DownloadEvent) {
        val id = event.packId
        // The index is -1 when the event is for a pack not shown in this dialog, and then nothing
        // is refreshed.
        val position = addOnsAdapter.indexOfId(id)
        if (position != -1) {
            // The Pair of id and code is sent as a change payload, so the adapter receives it in a
            // partial bind for that one item.
            addOnsAdapter.notifyItemChanged(position, Pair.create(id, event.code))
        }
    }

    private fun onDownloadStarted(event: DownloadEvent) {
        updateAddOnItem(event)
    }

    private fun onDownloadCompleted(event: DownloadEvent) {
        updateAddOnItem(event)
    }

    private fun loadPackagesInBackground(pushAction: PushAction.OpenEventDialog, fragment: PushEventDialog, manager: com.ixlevia.telmelix.utils.packs.BasePackManager<*, *>) {
        // Ids the manager has no pack for are dropped while the order is kept. For example, ids
        // [4, 7, 9] with 7 unknown give two items: 4 and then 9.
        val addOns = pushAction.packIdList.map { manager.getPack(it) }.filterNotNullTo(ArrayList())
        // Assigning inside lifecycleScope puts the update on the main thread and skips it once the
        // fragment's lifecycle is destroyed.
        fragment.lifecycleScope.launch {
            fragment.addOnsAdapter.packs = addOns
        }
    }

    companion object {
        fun newInstance(pushAction: PushAction.OpenEventDialog): PushEventDialog {
            val fragment = PushEventDialog()
            val args = Bundle()
            // The key must match the one read in onViewCreated, or the dialog falls back to the
            // empty action.
            args.putParcelable("ARG_PUSH_ACTION", pushAction)
            fragment.arguments = args
            return fragment
        }
    }
}

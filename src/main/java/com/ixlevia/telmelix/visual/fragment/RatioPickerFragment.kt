/*
 * Lets the user pick an aspect ratio from a list and writes each pick straight into the shared
 * AspectRatio singleton, notifying the host through RatioChangeListener. On creation it records
 * the incoming ratio id and the singleton's current width and height. onBackPressed restores that
 * record if the id or the size has changed, while dismissWithResult makes the current state the
 * new record before leaving. Picking the custom ratio opens a size dialog: an accepted size is
 * written into the singleton, and a rejected size can roll the selection back to the saved id. The
 * free and custom items appear only when the factory flags ask for them.
 */
package com.ixlevia.telmelix.visual.fragment

import com.mikepenz.fastadapter.select.getSelectExtension
import extensions.getPositionByIdentifier
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.data.repository.RatioRepository
import com.ixlevia.telmelix.scrollToPositionIfItemNotVisible
import com.ixlevia.telmelix.utils.ActivityUtils
import com.ixlevia.telmelix.utils.ActivityUtils.CropDialogListener
import com.ixlevia.telmelix.utils.extensions.scrollIntoView
import com.ixlevia.telmelix.visual.components.AppToast
import com.ixlevia.belnebex.utils.AspectRatio
import app.items.IconItem
import app.items.TextItem2
import listeners.RatioChangeListener
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter

/**
 * Picker for the aspect ratio.
 * Use the companion method `newInstance(...)` to construct.
 */
class RatioPickerFragment : BaseOptionsFragment2<Any>() {

    /**
     * Ratio tapped most recently; it is already applied to AspectRatio but is not committed yet.
     */
    private var selectedRatioId = 0
    /**
     * The saved id and the two saved sizes below form the record that onBackPressed restores and
     * that dismissWithResult replaces.
     */
    private var savedRatioId = 0
    private var savedCustomWidth = 0f
    private var savedCustomHeight = 0f

    private var listener: RatioChangeListener? = null

    private val itemList = ItemAdapter<IItem<out RecyclerView.ViewHolder>>()
    private val fastAdapter = FastAdapter.with(itemList)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is RatioChangeListener) listener = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val args = arguments

        // A missing argument falls back to 0.
        selectedRatioId = (args?.get(ARG_RATIO_ID) as? Int) ?: 0
        savedRatioId = selectedRatioId

        // The saved size comes from the singleton, not from the arguments; the width and height
        // arguments only preset the custom dialog.
        savedCustomWidth = AspectRatio.getInstance().width
        savedCustomHeight = AspectRatio.getInstance().height
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupAdapter()
        setupRecyclerView()
        setupBottomBar()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
        = inflater.inflate(R.layout.fragment_ratio_picker, container, false)

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onBackPressed(): Boolean {
        val current = AspectRatio.getInstance()
        // The size counts as well as the id. Example: the id is unchanged but the dialog applied
        // 1200x1200 over a saved 1600x900, so the saved values are written back and the host is
        // notified.
        val hasChanges = selectedRatioId != savedRatioId ||
                current.width != savedCustomWidth ||
                current.height != savedCustomHeight

        if (hasChanges) {
            current.ratioId = savedRatioId
            current.width = savedCustomWidth
            current.height = savedCustomHeight
            listener?.onRatioChanged()
        }

        return true
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The OK button commits the current pick through dismissWithResult.
            R.id.okButton -> dismissWithResult()
        }
    }

    override fun dismissWithResult() {
        val current = AspectRatio.getInstance()

        if (selectedRatioId != savedRatioId ||
            current.width != savedCustomWidth ||
            current.height != savedCustomHeight) {

            // The record is updated first, so a later onBackPressed sees no difference and keeps
            // the committed ratio.
            savedRatioId = selectedRatioId
            savedCustomWidth = current.width
            savedCustomHeight = current.height

            current.ratioId = selectedRatioId
            // -3 is the custom ratio
            if (selectedRatioId == -3) {
                current.width = savedCustomWidth
                current.height = savedCustomHeight
            }

            listener?.onRatioChanged()
        }

        // Closes whether or not anything changed; the host is notified only when something did.
        requireActivity().onBackPressed()
    }

    private fun setupAdapter() {
        itemList.set(buildRatioItems())

        // The handlers are joined with ||. handleRatioItemClick always returns false, so
        // handleFreeRatioClick also runs on every click: for the free item the ratio is applied
        // first, then committed, and the picker closes.
        fastAdapter.onClickListener = { v, adapter, item, pos ->
            handleRatioItemClick(v, adapter, item, pos) || handleFreeRatioClick(v, adapter, item, pos)
        }

        val helper = fastAdapter.getSelectExtension()
        helper.isSelectable = true
        helper.multiSelect = false
        helper.selectByIdentifier(selectedRatioId.toLong(), true, false)
    }

    private fun setupRecyclerView() {
        recyclerView.adapter = fastAdapter

        // Finds the selected item by its identifier and scrolls it into view after the adapter is
        // attached.
        val idx = itemList.getPositionByIdentifier(selectedRatioId.toLong())
        recyclerView.scrollIntoView(idx)
    }

    private fun setupBottomBar() = with(bottomBar) {
        removeAllViews()
        addOkButton()
        // Going back through the cross button leaves the record unchanged, unlike the OK path.
        addCrossButton { requireActivity().onBackPressed() }
    }

    private fun buildRatioItems(): List<IItem<out RecyclerView.ViewHolder>> {
        val args = arguments
        // Missing flags default to false, which hides the free and custom items.
        val appendFree = (args?.get(ARG_SHOW_FREE_RATIO) as? Boolean) ?: false
        val appendCustom = (args?.get(ARG_SHOW_CUSTOM_RATIO) as? Boolean) ?: false

        val list = ArrayList<IItem<out RecyclerView.ViewHolder>>()
        // The back item stays at position 0; tapping it goes back without committing.
        list += IconItem(R.id.cancelButton, R.drawable.ic_back_button)

        // -4 is the free ratio, -3 the custom one
        val ratios = RatioRepository().getRatioIds()
            .filterNot { id ->
                (!appendFree && id == -4) ||
                        (!appendCustom && id == -3)
            }

        // Each remaining id becomes a TextItem2 labelled by AspectRatio.getRatioName;
        // handleRatioItemClick reads that id back on tap.
        list += ratios.map { TextItem2(it, AspectRatio.getRatioName(it)) }
        return list
    }

    private fun handleFreeRatioClick(
        view: View?,
        adapter: IAdapter<IItem<out RecyclerView.ViewHolder>>,
        item: IItem<out RecyclerView.ViewHolder>,
        pos: Int
    ): Boolean {
        return when (item) {
            is TextItem2 -> {
                // Only the free item closes the picker on tap; every other item leaves the picker
                // open for further picks.
                if (item.isFreeRatio()) {
                    dismissWithResult()
                    true
                } else false
            }
            else -> false
        }
    }

    private fun handleRatioItemClick(
        view: View?,
        adapter: IAdapter<IItem<out RecyclerView.ViewHolder>>,
        item: IItem<out RecyclerView.ViewHolder>,
        pos: Int
    ): Boolean {
        when (item) {
            is IconItem -> requireActivity().onBackPressed()
            is TextItem2 -> {
                // The pick takes effect in the singleton at once. The custom item defers the host
                // notification until the dialog supplies a valid size; every other item notifies
                // immediately.
                selectedRatioId = item.id
                if (AspectRatio.getInstance().ratioId != selectedRatioId) {
                    AspectRatio.getInstance().ratioId = selectedRatioId
                }
                if (selectedRatioId == -3) {
                    showCustomRatioDialog(requireActivity())
                } else {
                    listener?.onRatioChanged()
                }
            }
        }
        return false
    }

    private fun showCustomRatioDialog(activity: FragmentActivity) {
        val args = arguments

        // Missing presets fall back to 0.
        val presetWidth = (args?.get(ARG_CUSTOM_RATIO_WIDTH) as? Int) ?: 0
        val presetHeight = (args?.get(ARG_CUSTOM_RATIO_HEIGHT) as? Int) ?: 0

        ActivityUtils.showResizeDialog(
            activity,
            presetWidth,
            presetHeight,
            300,
            300,
            2000,
            2000,
            9999,
            R.string.custom_ratio_size,
            true,
            object : CropDialogListener {
                override fun applySize(width: Int, height: Int) {
                    // Each side must lie within 300 to 9999. Example: 250x500 fails because the
                    // width is under 300, and the toast shows that range.
                    if (width < 300 ||
                        height < 300 ||
                        width > 9999 ||
                        height > 9999) {

                        val msg = activity.resources.getString(
                            R.string.custom_ratio_size_error,
                            300,
                            9999
                        )
                        AppToast.show(bottomBar, msg, duration = AppToast.Duration.SHORT)

                        // The selection rolls back only when custom is a new pick; if custom was
                        // already the saved ratio, it stays selected.
                        if (savedRatioId != selectedRatioId) {
                            onCancel()
                        }
                    } else {
                        // A valid size goes into the singleton as floats; the saved size stays as
                        // it is until dismissWithResult commits.
                        val ar = AspectRatio.getInstance()
                        ar.width = width.toFloat()
                        ar.height = height.toFloat()
                        listener?.onRatioChanged()
                    }
                }

                // Moves the highlight back to the saved item, restores its id in the singleton,
                // and scrolls to it if it is off screen.
                override fun onCancel() {
                    val helper = fastAdapter.getSelectExtension()
                    helper.deselectByIdentifier(selectedRatioId.toLong())
                    helper.selectByIdentifier(savedRatioId.toLong(), false, false)

                    selectedRatioId = savedRatioId

                    val ar = AspectRatio.getInstance()
                    if (ar.ratioId != selectedRatioId) {
                        ar.ratioId = selectedRatioId
                    }

                    val pos = fastAdapter.getPosition(selectedRatioId.toLong())
                    recyclerView.scrollToPositionIfItemNotVisible(pos)
                }
            }
        )
    }

    companion object Factory {
        private const val ARG_RATIO_ID = "ARG_RATIO_ID"
        private const val ARG_SHOW_FREE_RATIO = "ARG_SHOW_FREE_RATIO"
        private const val ARG_SHOW_CUSTOM_RATIO = "ARG_SHOW_CUSTOM_RATIO"
        private const val ARG_CUSTOM_RATIO_WIDTH = "ARG_CUSTOM_RATIO_WIDTH"
        private const val ARG_CUSTOM_RATIO_HEIGHT = "ARG_CUSTOM_RATIO_HEIGHT"

        /**
         * Creates RatioPickerFragment.
         *
         * @param ratioId currently selected ratio id
         * @param showFreeRatio whether to show the FREE ratio item
         * @param showCustomRatio whether to show the CUSTOM ratio item
         * @param customRatioWidth initial width for custom ratio dialog
         * @param customRatioHeight initial height for custom ratio dialog
         */
        fun newInstance(
            ratioId: Int,
            showFreeRatio: Boolean,
            showCustomRatio: Boolean,
            customRatioWidth: Int,
            customRatioHeight: Int
        ): RatioPickerFragment = RatioPickerFragment().apply {
            // The factory arguments are read later by onCreate, buildRatioItems and
            // showCustomRatioDialog under the same keys.
            arguments = Bundle().apply {
                putInt(ARG_RATIO_ID, ratioId)
                putBoolean(ARG_SHOW_FREE_RATIO, showFreeRatio)
                putBoolean(ARG_SHOW_CUSTOM_RATIO, showCustomRatio)
                putInt(ARG_CUSTOM_RATIO_WIDTH, customRatioWidth)
                putInt(ARG_CUSTOM_RATIO_HEIGHT, customRatioHeight)
            }
        }
    }
}

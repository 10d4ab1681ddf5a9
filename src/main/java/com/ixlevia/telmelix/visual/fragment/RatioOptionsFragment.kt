/*
 * Lets the user pick a crop ratio from a list and previews each pick at once by writing it to
 * RatioPrefs and notifying the host's RatioListener. onCreate snapshots the starting ratio id and
 * custom size as a baseline. onApply makes the current values the new baseline, while
 * onBackPressed puts the baseline back into RatioPrefs. Picking the custom ratio opens a size
 * dialog whose result goes into the same preferences or rolls the selection back. The list is a
 * back button followed by the repository's ratio ids, filtered by the show flags and labelled by
 * getRatioLabel.
 */
package com.ixlevia.telmelix.visual.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.data.repository.RatioRepository
import com.ixlevia.telmelix.scrollToPositionSafely
import com.ixlevia.telmelix.utils.CustomSizeDialog
import com.ixlevia.telmelix.utils.extensions.scrollToItemPosition
import com.ixlevia.telmelix.visual.adapter.viewholders.BackButtonItem
import com.ixlevia.telmelix.visual.adapter.viewholders.RatioItem
import com.ixlevia.telmelix.visual.components.AppToast
import com.ixlevia.belnebex.utils.RatioPrefs

import fj.QK.qANg

import listeners.RatioListener

import utils.ItemUtils

import v4.LoM.HPOiLplYEW

class RatioOptionsFragment : BaseLayoutFragment<Any>() {

    /**
     * selectedRatioId tracks the live pick; the saved fields are the baseline that apply and back
     * compare against.
     */
    private var selectedRatioId: Int = 0
    private var savedRatioId: Int = 0
    private var savedWidth: Float = 0f
    private var savedHeight: Float = 0f
    private var listener: RatioListener? = null

    private val adapterItems = oi.a_2<ni.k_2<out RecyclerView.ViewHolder>>()
    private val adapter: ni.b_2<ni.k_2<out RecyclerView.ViewHolder>> = ni.b_2.B.i(adapterItems)

    companion object {
        fun create(ratioId: Int, showFreeRatio: Boolean, showCustomRatio: Boolean, customRatioWidth: Int, customRatioHeight: Int) = RatioOptionsFragment().apply {
            val args = Bundle()
            args.putInt("ARG_RATIO_ID", ratioId)
            args.putBoolean("ARG_SHOW_FREE_RATIO", showFreeRatio)
            args.putBoolean(HPOiLplYEW.utmwFexjFdvOphp, showCustomRatio)
            args.putInt("ARG_CUSTOM_RATIO_WIDTH", customRatioWidth)
            args.putInt("ARG_CUSTOM_RATIO_HEIGHT", customRatioHeight)
            arguments = args
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(2131558729, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host is notified only if it implements RatioListener; otherwise every onRatioChanged
        // call below is skipped.
        if (context is RatioListener) {
            listener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Safe cast with default, so a missing or non-Int argument starts the selection at 0.
        selectedRatioId = getArguments()?.get("ARG_RATIO_ID") as? Int ?: 0
        savedRatioId = selectedRatioId
        savedWidth = RatioPrefs.getInstance().customWidth
        savedHeight = RatioPrefs.getInstance().customHeight
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initAdapter()
        configureRecyclerView()
        clearBottomBar()
    }

    override fun onClick(view: View) {
        when(view.id) {
            R.id.rightFooterIcon -> onApply()
        }
    }

    override fun onApply() {
        val preferences = RatioPrefs.getInstance()
        // Any difference in id, width or height counts as a change; with none, nothing is written
        // and the listener isn't called.
        if (selectedRatioId != savedRatioId || preferences.customWidth != savedWidth || preferences.customHeight != savedHeight) {
            // The baseline is updated before going back, so a following onBackPressed finds no
            // difference and restores nothing.
            savedRatioId = selectedRatioId
            savedWidth = preferences.customWidth
            savedHeight = preferences.customHeight
            preferences.ratioId = selectedRatioId
            // custom ratio
            if (selectedRatioId == -3) {
                preferences.customWidth = savedWidth
                preferences.customHeight = savedHeight
            }
            listener?.onRatioChanged()
        }
        // Leaves the screen whether or not anything changed.
        requireActivity().onBackPressed()
    }

    override fun onBackPressed(): Boolean {
        val preferences = RatioPrefs.getInstance()
        // Undoes any preview left in the preferences by restoring the baseline id and size, then
        // tells the listener; returns true in every case.
        if (selectedRatioId != savedRatioId || preferences.customWidth != savedWidth || preferences.customHeight != savedHeight) {
            preferences.ratioId = savedRatioId
            preferences.customWidth = savedWidth
            preferences.customHeight = savedHeight
            listener?.onRatioChanged()
        }
        return true
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    private fun clearBottomBar() {
        // Replaces whatever the bottom bar held with an empty layout and an apply button.
        getBottomBar().removeAllViews()
        getBottomBar().addEmptyLayout()
        getBottomBar().addApplyButton()
    }

    private fun configureRecyclerView() {
        getRecyclerView().adapter = adapter
        // Scrolls so the starting selection is visible once the list is attached.
        val position = ItemUtils.findPosition(adapterItems, selectedRatioId)
        getRecyclerView().scrollToItemPosition(position)
    }

    private fun initAdapter() {
        adapterItems.B(buildRatioItems())

        adapter.onClickListener = { _, _, item, _ ->
            if (item is RatioItem && item.isSelected) {
                onApply()
                true
            } else {
                false
            }
        }

        adapter.A0 { _, _, item, _ ->
            when (item) {
                is BackButtonItem -> {
                    requireActivity().onBackPressed()
                }
                is RatioItem -> {
                    // Each pick is written to the preferences straight away as a preview, and
                    // stays there until apply or back.
                    selectedRatioId = item.id
                    if (RatioPrefs.getInstance().ratioId != selectedRatioId) {
                        RatioPrefs.getInstance().ratioId = selectedRatioId
                    }
                    // The custom ratio (-3) waits for the size dialog before the listener is told;
                    // every other id notifies at once.
                    if (selectedRatioId == -3) {
                        showCustomRatioPicker(requireActivity())
                    } else {
                        listener?.onRatioChanged()
                    }
                }
            }
            false
        }

        vg.c_2.a(adapter).apply {
            L(true)
            H(false)
            E(selectedRatioId, true, false)
        }
    }

    private fun showCustomRatioPicker(activity: FragmentActivity) {
        // Initial size comes from the creation arguments (0 if absent), followed by the fixed
        // numbers the dialog is given.
        CustomSizeDialog.show(
            activity,
            arguments?.get("ARG_CUSTOM_RATIO_WIDTH") as? Int ?: 0,
            arguments?.get("ARG_CUSTOM_RATIO_HEIGHT") as? Int ?: 0,
            300,
            300,
            2000,
            2000,
            9999,
            2132018468,
            true,
            object : CustomSizeDialog.Listener {
                override fun onCancel() {
                    val selectExtension = vg.c_2.a(adapter)
                    selectExtension.r(selectedRatioId)
                    selectExtension.E(savedRatioId, false, false)
                    // Cancelling reverts the pick to the baseline id, writes that back if the
                    // preferences differ, and scrolls to it.
                    selectedRatioId = savedRatioId
                    if (RatioPrefs.getInstance().ratioId != selectedRatioId) {
                        RatioPrefs.getInstance().ratioId = selectedRatioId
                    }
                    getRecyclerView().scrollToPositionSafely(adapter.d0(selectedRatioId))
                }

                override fun onSizeSelected(width: Int, height: Int) {
                    // Accepts 300 to 9999 inclusive on both sides: 1200x800 is stored as 1200f and
                    // 800f and the listener is told, while 250x1000 shows a toast with those
                    // limits.
                    if (width < 300 || height < 300 || width > 9999 || height > 9999) {
                        val message = activity.resources.getString(2132018678, 300, 9999)
                        AppToast.show(getBottomBar(), message, duration = AppToast.Duration.SHORT)
                        // A rejected size rolls the pick back only if it differs from the
                        // baseline.
                        if (savedRatioId != selectedRatioId) {
                            onCancel()
                        }
                    } else {
                        val preferences = RatioPrefs.getInstance()
                        preferences.customWidth = width.toFloat()
                        preferences.customHeight = height.toFloat()
                        listener?.onRatioChanged()
                    }
                }
            }
        )
    }

    private fun buildRatioItems(): List<ni.k_2<out RecyclerView.ViewHolder>> = buildList {
        val showFreeRatio = arguments?.get("ARG_SHOW_FREE_RATIO") as? Boolean ?: false
        val showCustomRatio = arguments?.get("ARG_SHOW_CUSTOM_RATIO") as? Boolean ?: false

        // The back button is always the first item, ahead of every ratio.
        add(BackButtonItem(R.id.back_button, R.drawable.ic_back_button))

        val ids = RatioRepository().getRatioIds()
            .filter { id ->
                (showFreeRatio || id != -4) && (showCustomRatio || id != -3)
            }
        val items = ids.map { id ->
            RatioItem(id, getRatioLabel(id))
        }
        addAll(items)
    }

    /**
     * Every id the repository returns has to be listed here, because an unknown id throws and
     * stops the list from being built.
     */
    private fun getRatioLabel(ratioId: Int): String = when (ratioId) {
        // free ratio
        -4 -> "X:Y"

        // custom ratio
        -3 -> "W:H"

        // rectangle with aspect ratio equal to paper
        17 -> "A4"
        18 -> "A4 Land"
        19 -> "A5"
        20 -> "A5 Land"

        // proportional ratios
        0 -> "1:1"
        1 -> "1:2"
        2 -> "2:1"
        3 -> "2:3"
        4 -> "3:2"
        5 -> "3:4"
        6 -> "4:3"
        13 -> "9:16"
        16 -> "16:9"

        9 -> qANg.mdqYVgXlisla
        10 -> "7:5"
        11 -> "8:10"
        12 -> "9:12"
        14 -> "10:8"
        15 -> "12:9"
        else -> throw IllegalArgumentException("Can't get text for ratio id: $ratioId")
    }
}

/*
 * Lets the user switch on and tune a mirror effect for the current EditorTextComponent from a
 * bottom-bar options screen. Once the view exists, a coroutine waits for the component, turns
 * mirror mode and mirror editing on, and calls commitChange unless the screen is being restored. A
 * FastAdapter list offers back, alpha and level entries; alpha and level rebuild the bottom bar
 * with a slider whose drags write into newState and push the value to the component, each drag
 * bracketed by beginChange and commitChange. Apply ends mirror editing and closes the fragment,
 * while delete turns mirror mode off and goes back.
 */
package com.ixlevia.telmelix.visual.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView

import intro.IntroListener

import co.mobiwise.materialintro.view.MaterialIntroView

import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.TextCookie
import com.ixlevia.telmelix.utils.LayoutUtils
import com.ixlevia.telmelix.visual.components.BottomBar
import com.ixlevia.telmelix.visual.components.CustomScrollBar
import com.ixlevia.telmelix.visual.components.EditorTextComponent
import com.ixlevia.posters.utils.ColorUtils

import com.ixlevia.telmelix.R.dimen as Dimens
import com.ixlevia.telmelix.R.drawable as Drawables
import com.ixlevia.telmelix.R.id as Ids
import com.ixlevia.telmelix.R.layout as Layouts
import com.ixlevia.telmelix.R.string as Strings

import app.adapters.TextImageItem
import app.adapters.TintedIconItem

import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem

import com.mikepenz.fastadapter.select.getSelectExtension

import kotlinx.coroutines.launch

import com.mikepenz.fastadapter.adapters.ItemAdapter

import listeners.EditingListener

class TextMirrorOptionsFragment : BaseOptionsFragment2<EditorTextComponent>() {
    private var callbacks: EditingListener? = null

    private var introView: MaterialIntroView? = null
    private var showHelp = false

    /**
     * Both snapshots start as copies of the component's cookie; only newState is edited
     * afterwards, and both are written to and read from the saved-instance bundle.
     */
    private val oldState = TextCookie()
    private val newState = TextCookie()

    private val itemList = ItemAdapter<IItem<out RecyclerView.ViewHolder>>()
    private val fastAdapter = FastAdapter.with(itemList)

    private fun setupAdapter() {
        itemList.set(createItems())
        fastAdapter.onClickListener = { v, _, i, _ -> onItemClick(v, i) }
        val helper = fastAdapter.getSelectExtension()
        helper.isSelectable = true
        helper.multiSelect = false
        // Preselects the alpha entry so that one entry is highlighted from the start in this
        // single-select list.
        helper.selectByIdentifier(Ids.mirror_alpha.toLong(), true, false)
        recyclerView.adapter = fastAdapter
    }

    private fun onItemClick(view: View?, item: IItem<*>): Boolean {
        when (item) {
            is TintedIconItem -> requireActivity().onBackPressed()
            is TextImageItem -> when (item.identifier.toInt()) {
                Ids.mirror_alpha -> showAlphaSlider()
                Ids.mirror_level -> showLevelSlider()
            }
        }
        // Returning false leaves the click unconsumed, so the select extension can still move the
        // highlight to the tapped entry.
        return false
    }

    private fun showHelpIfNeeded() {
        // disableHelp clears this flag and writes a value under the same preference key once the
        // intro is moved past or closed.
        showHelp = AppCore.getPreferences().getBoolean("SHOW_MIRROR_HELP")
        if (showHelp) {
            introView = MaterialIntroView.show(activity, null, Drawables.mirror_help,
                Strings.mirror_help, object : IntroListener {
                    override fun onNext() {
                        disableHelp()
                    }

                    override fun onClose() {
                        disableHelp()
                    }
                })
        }
    }

    private fun createItems(): List<IItem<out RecyclerView.ViewHolder>> {
        return listOf(
            TintedIconItem(Ids.back_button, Drawables.ic_back, customWidth = resources.getDimensionPixelSize(Dimens.back_button_size)),
            TextImageItem(Ids.mirror_alpha, Strings.mirror_alpha, Drawables.ic_mirror_alpha),
            TextImageItem(Ids.mirror_level, Strings.mirror_level, Drawables.ic_mirror_level)
        )
    }

    private fun showAlphaSlider() {
        val progress = ColorUtils.alphaToProgress(newState.mirrorAlpha)
        showBottomBarSlider(Ids.mirror_alpha, progress)
    }

    private fun showLevelSlider() {
        // The slider shows the mirror level inverted
        val progress = ColorUtils.alphaToProgress(255 - newState.mirrorLevel)
        showBottomBarSlider(Ids.mirror_level, progress)
    }

    private fun showBottomBarSlider(id: Int, progress: Int) {
        bottomBar.removeAllViews()
        bottomBar.addDeleteButton()
        // The same 50 is added back to the bar's progress in onProgressChanged before it is
        // converted to an alpha.
        bottomBar.addScrollBar(50, id, progress)
        bottomBar.addApplyButton()
    }

    override fun initComponent() {
        val fragment = getComponentProvider()
        (fragment?.getCurrentComponent() as? EditorTextComponent)?.also {
            // On a first creation both snapshots are taken from the component; after a restore,
            // the bundle's snapshots set in onViewCreated are kept instead.
            if (!isStateRestored()) {
                val state = it.getCookie()
                oldState.copy(state)
                newState.copy(state)
                setStateRestored(false)
            }
        }.also(this::setComponent)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        (context as? EditingListener)?.also {
            callbacks = it
            // Host controls stay disabled while this screen is open; onDestroyView turns them back
            // on and drops the reference.
            callbacks?.setControlsEnabled(false)
        }
    }

    override fun onBackPressed(): Boolean {
        // While the help flag is set, back only dismisses a visible intro and reports false;
        // otherwise newState's mirror mode is pushed to the component, mirror editing ends and
        // true is returned.
        return if (showHelp) {
            introView?.let { if (it.visibility == View.VISIBLE) it.dismiss() }
            false
        } else {
            getComponent()?.also {
                it.setMirrorMode(newState.isMirrorMode)
                it.setMirrorEditing(false)
            }
            true
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            Ids.bottom_bar_apply_button -> applyChanges()
            Ids.bottom_bar_delete_button -> discardChanges()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(Layouts.text_mirror_options_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        callbacks?.setControlsEnabled(true)
        callbacks = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("OLD_STATE_KEY", oldState)
        outState.putParcelable("NEW_STATE_KEY", newState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (savedInstanceState != null) {
            // The flag is set first so that initComponent keeps these restored snapshots instead
            // of overwriting them with the component's cookie.
            setStateRestored(true)

            oldState.copy(savedInstanceState.getParcelable("OLD_STATE_KEY"))
            newState.copy(savedInstanceState.getParcelable("NEW_STATE_KEY"))
        }

        // Runs in the view's lifecycle scope, so the wait is cancelled if the view is destroyed
        // before the component arrives.
        viewLifecycleOwner.lifecycleScope.launch {
            waitForComponent()
            getComponent()?.also {
                newState.isMirrorMode = true
                it.setMirrorMode(true)
                it.setMirrorEditing(true)
            }

            // Only a fresh start records the switch to mirror mode; a restore already carries it
            // in the saved snapshots.
            if (savedInstanceState == null) {
                commitChange()
            }
        }

        LayoutUtils.setupRecyclerView(recyclerView, resources.getDimensionPixelSize(Dimens.recycler_spacing))
        setupAdapter()
        showHelpIfNeeded()
    }

    override fun onStartTracking(customScrollBar: CustomScrollBar) {
        // beginChange before and commitChange after tracking turn one whole drag into a single
        // change, however many progress events it fires.
        beginChange()
        super.onStartTracking(customScrollBar)
    }

    override fun onStopTracking(customScrollBar: CustomScrollBar) {
        super.onStopTracking(customScrollBar)
        commitChange()
    }

    override fun onProgressChanged(customScrollBar: CustomScrollBar) {
        val editor = getComponent() ?: return
        // The bar's raw progress is shifted by 50 before conversion, matching the offset given to
        // addScrollBar.
        val progress = customScrollBar.progress + 50
        when (customScrollBar.id) {
            Ids.mirror_alpha -> {
                newState.mirrorAlpha = ColorUtils.progressToAlpha(progress)
                editor.setMirrorAlpha(newState.mirrorAlpha)
                editor.refresh()
            }
            Ids.mirror_level -> {
                // The level is stored inverted: if progressToAlpha returned 200, mirrorLevel would
                // become 255 - 200 = 55.
                newState.mirrorLevel = 255 - ColorUtils.progressToAlpha(progress)
                editor.setMirrorLevel(newState.mirrorLevel)
                editor.refresh()
            }
        }
    }

    private fun discardChanges() {
        // Turning mirror mode off happens between beginChange and commitChange, so the removal is
        // recorded as a change before going back.
        newState.isMirrorMode = false
        beginChange()
        getComponent()?.apply {
            setMirrorMode(newState.isMirrorMode)
            refresh()
        }
        commitChange()
        activity?.onBackPressed()
    }

    private fun applyChanges() {
        // Mirror mode stays on; only the editing state ends before the fragment closes.
        getComponent()?.setMirrorEditing(false)
        closeFragment()
    }

    private fun disableHelp() {
        showHelp = false
        AppCore.getPreferences().putString("SHOW_MIRROR_HELP", "0")
    }

    companion object {
        fun newInstance(): TextMirrorOptionsFragment {
            return TextMirrorOptionsFragment()
        }
    }
}

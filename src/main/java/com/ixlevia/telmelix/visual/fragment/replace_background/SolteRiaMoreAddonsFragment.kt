/*
 * Shows the add-on packs for the category passed in the navigation arguments by hosting a
 * swipeable tabs fragment as a child. The tabs' callbacks are attached through a fragment-attached
 * listener, so both a newly added and a restored tabs child are wired to this fragment. A click on
 * a pack that is not installed opens a download dialog. A click on an installed pack, or a content
 * selection, opens the pack screen, but only when the store has that pack. Selection and change
 * events on list items are forwarded to a pack manager bound to the activity.
 */
package com.ixlevia.telmelix.visual.fragment.replace_background

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import app.packs.BasePackManager
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.ListItem
import com.ixlevia.telmelix.data.config.replace_background.local.ObveLioLocalCategory
import com.ixlevia.telmelix.lazyUnsynchronized
import com.ixlevia.telmelix.utils.FragmentTransactions
import com.ixlevia.telmelix.visual.components.PackActionListener
import com.ixlevia.telmelix.visual.components.PackDownloadRequest
import com.ixlevia.telmelix.visual.components.PackListItem
import com.ixlevia.telmelix.visual.components.PackContentDialog
import com.ixlevia.telmelix.visual.fragment.PSPackContentDialog
import com.ixlevia.telmelix.visual.fragments.AddOnsSwipeyTabsFragment
import app.listeners.PackEventListener
import selection.ContentSelectionCallback

class SolteRiaMoreAddonsFragment : Fragment(R.layout.fragment_replace_background_more_addons),
    PackActionListener,
    ContentSelectionCallback {

    /**
     * Created on first use after attachment, because `requireActivity()` throws before that.
     */
    private val contentManager by lazyUnsynchronized { BasePackManager.attach(requireActivity()) }
    private val navArgs by navArgs<SolteRiaMoreAddonsFragmentArgs>()

    /**
     * Pure forwarding to the pack manager; this fragment keeps no selection state of its own.
     */
    override fun onItemSelected(item: PackListItem) {
        contentManager.onItemSelected(item)
    }

    override fun onItemChanged(item: PackListItem) {
        contentManager.onItemChanged(item)
    }

    /**
     * Uses the same store-availability check as clicks on installed packs.
     */
    override fun onContentSelected(packId: Int) = openMoreScreen(packId)

    private fun attachTabCallbacks(fragment: Fragment) {
        (fragment as? AddOnsSwipeyTabsFragment)?.let { addOnsFragment ->
            addOnsFragment.setAddOnsDirectAction(this)

            // Установка обработчика кликов
            addOnsFragment.setAddOnsListener(object : PackEventListener {
                override fun onListItemClick(item: ListItem) = onItemClicked(item)
            })
        }
    }

    private fun onItemClicked(item: ListItem) {
        // Items other than packs are ignored.
        if (item is ListItem.PackItem) {
            if (!item.pack.isInstalled) {
                // Контент не скачан -> показываем диалог загрузки
                showPackDialog(item.pack.packId)
            } else {
                // Контент уже скачан -> открываем экран пакета
                openMoreScreen(item.pack.packId)
            }
        }
    }

    private fun updateTitle() {
        (requireActivity() as? AppCompatActivity)?.supportActionBar?.title =
            navArgs.category.title.getText(requireContext())
    }

    private fun showPackDialog(packId: Int) {
        val req = PackDownloadRequest(packId)
        val dialog = PSPackContentDialog.newInstance(
            req,
            PackContentDialog.PackContentDialogContinueAction.DISMISS,
            0,
            null
        )
        // The dialog has no container and is found by its tag. Committing with state loss allowed
        // avoids an exception when a click arrives after state is saved, but such a dialog may not
        // survive recreation.
        childFragmentManager.beginTransaction()
            .setReorderingAllowed(true)
            .add(dialog, "PackContentDialog")
            .commitAllowingStateLoss()
    }

    private fun openMoreScreen(id: Int) {
        // When the pack is not in the store nothing happens; the category is passed on so the next
        // screen keeps the same context.
        if (AppCore.getPackManager<com.ixlevia.telmelix.data.PackItem<*>, Any>().isPackAvailableInStore(id)) {
            // Переходим на экран с контентом пакета
            val action = SolteRiaMoreAddonsFragmentDirections
                .toMoreScreen(navArgs.category, id)
            findNavController().navigate(action)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Registered once per fragment, before the child state is restored, so a tabs fragment
        // restored after recreation also gets its callbacks.
        FragmentTransactions.addFragmentAttachedListener(childFragmentManager) { fragment -> attachTabCallbacks(fragment) }
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        updateTitle()
        if (savedInstanceState == null) {
            // The tab's content type: the packs' own types 5 (textures) and 7 (backgrounds), as
            // the main screen reads them.
            val type = if (navArgs.category is ObveLioLocalCategory.Textures) {
                5
            } else {
                7
            }

            // `replace` keeps at most one tabs fragment in the container; the attached listener
            // registered in `onCreate` wires it once it attaches.
            childFragmentManager.beginTransaction()
                .replace(R.id.container, AddOnsSwipeyTabsFragment.newInstance(type, false))
                .commit()
        }
    }
}

/*
 * Narrows the pack search to content type 11 and adds a smart-effect item chooser fragment on top
 * of it. Clicking an installed pack that the store reports as available opens the chooser
 * directly. Any other pack opens a content dialog, and its dismissal state is tracked in
 * packContentDialog and shownPackId. A download started from the selection records pendingPackId,
 * so that when that pack, or the one shown in the dialog, finishes installing, the dialog closes
 * and the chooser opens. Items chosen in the chooser come back through onItemsChanged, which
 * returns them as the result and finishes the activity.
 */
package com.ixlevia.telmelix.visual.activities

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import app.packs.BasePackManager
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.ListItem
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.utils.StickerPackHelper
import com.ixlevia.telmelix.visual.components.PackContentDialog
import com.ixlevia.telmelix.visual.components.PackDownloadRequest
import com.ixlevia.telmelix.visual.components.PackListItem
import com.ixlevia.telmelix.visual.components.SmartEffectItemChooserFragment
import wh.ItemChooserHost

/**
 * Поиск аддонов с окном поиска умных эффектов.
 */

open class SearchSmartEffectsPackagesActivity : SearchPackagesActivity(), ItemChooserHost,
    StickerPackHelper.ItemsListener {

    /**
     * Set and cleared only by the dialog callbacks in showPackContent and by onPackInstalled.
     */
    private var packContentDialog: PackContentDialog? = null
    /**
     * -1 means no pack is waiting; both ids are reset to -1 once used.
     */
    private var pendingPackId = -1
    private var shownPackId = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after the base onCreate has set up the layout and the view model observer.
        viewModel.setContentType(11)
    }

    override fun setupSearchMenuItem(menu: Menu) {
        // While the chooser fragment is shown, the search item is not set up, so it is neither
        // expanded nor bound to the query.
        if (supportFragmentManager.findFragmentByTag("SmartEffectItemChooserFragment") == null) {
            super.setupSearchMenuItem(menu)
        }
    }

    override fun onQueryTextChange(newText: String): Boolean =
        if (supportFragmentManager.findFragmentByTag("SmartEffectItemChooserFragment") != null)
            false else super.onQueryTextChange(newText)

    override fun onListItemClick(item: ListItem) {
        if (item is ListItem.PackItem) {
            val pid = item.pack.packId
            val pack = item.pack

            // A pack that is not installed, or is not available in the store, goes to the download
            // dialog instead of the chooser.
            if (!pack.isInstalled || !AppCore.getPackManager<PackItem<Any>, Any>().isPackAvailableInStore(pack.packId)) {
                showPackContent(PackDownloadRequest(item.pack, 2))
            } else {
                AppCore.getPackManager<PackItem<Any>, Any>().notifyIdsUpdated(pid)
                showItemChooser(pid)
            }
        }
    }

    override fun onItemsChanged(itemList: Collection<Int>) {
        // Sends the chosen ids back with RESULT_OK and closes the screen; an empty collection
        // still returns RESULT_OK.
        val intent = Intent()
        intent.putExtra(
            "ITEMS",
            ArrayList(itemList)  // важно привести к ArrayList<Int>
        )

        setResult(RESULT_OK, intent)
        finish()
    }

    override fun onPackInstalled(g: PackListItem?) {
        super.onPackInstalled(g)
        runOnUiThread {
            // Only the pack being downloaded or the one shown in the dialog counts. Installing any
            // other pack just refreshes the list through super.
            if (g != null && g.pack.isInstalled &&
                (g.pack.packId == pendingPackId || g.pack.packId == shownPackId)
            ) {
                packContentDialog?.let {
                    it.dismiss()
                    shownPackId = -1
                }
                packContentDialog = null
                // Cleared even when the pack turns out not to be available in the store, so a
                // later install of it opens nothing.
                pendingPackId = -1
                val pid = g.pack.packId
                if (AppCore.getPackManager<PackItem<Any>, Any>().isPackAvailableInStore(pid)) {
                    AppCore.getPackManager<PackItem<Any>, Any>().notifyIdsUpdated(pid)
                    showItemChooser(pid)
                }
            }
        }
    }

    override fun showItemChooser(packId: Int) {
        val smartEffectDialog =
            supportFragmentManager.findFragmentByTag("PackContentDialog")

        // The check prevents a second chooser from being stacked when both a click and an install
        // event arrive.
        if (supportFragmentManager.findFragmentByTag("SmartEffectItemChooserFragment") == null) {
            viewModel.onPackOpened()
            smartEffectDialog?.also {
                // Removes the content dialog fragment and pops the back stack before the chooser
                // is added.
                supportFragmentManager.beginTransaction().remove(it).commit()
                supportFragmentManager.popBackStack()
            }

            val fragment = SmartEffectItemChooserFragment.newInstance(packId)
            // commitAllowingStateLoss lets this run from install callbacks that may fire after
            // state is saved.
            supportFragmentManager.beginTransaction()
                .add(R.id.main_container, fragment, "SmartEffectItemChooserFragment")
                .addToBackStack(null)
                .commitAllowingStateLoss()

        }
    }

    override fun showPackContent(item: PackListItem) {
        val b = item.pack
        if (!b.url.isNullOrEmpty()) {
            packDialogManager?.showPackContentDialog(
                item,
                0,
                true,
                true,
                showActions,
                object : BasePackManager.PackContentCallbackAdapter() {
                    // Keeps packContentDialog and shownPackId in step with the dialog's
                    // visibility, so onPackInstalled can find and dismiss it.
                    override fun onDialogDismissed(dialog: PackContentDialog) {
                        packContentDialog = null
                        shownPackId = -1
                    }

                    override fun onDialogShown(dialog: PackContentDialog) {
                        packContentDialog = dialog
                        shownPackId = b.packId
                    }
                }
            )
        }
    }

    override fun onItemSelected(g: PackListItem?) {
        // A null item is ignored. Items not marked 2 open the dialog; marked, uninstalled packs
        // start a download and are recorded as pending; marked, installed packs go to the pack
        // manager.
        if (g == null) return
        if (g.options != 2) {
            showPackContent(g)
        } else if (!g.pack.isInstalled) {
            if (g.options == 2) {
                pendingPackId = g.pack.packId
                packDialogManager?.startDownload(g)
            } else {
                showPackContent(g)
            }
        } else {
            packDialogManager?.onItemSelected(g)
        }
    }

}

/*
 * Lets the user search sticker packs and hands a chosen sticker id back to the caller through the
 * activity result. Tapping an installed pack opens a StickersFragment. Tapping any other pack
 * opens its content dialog, from which a download can start. pendingPackId and dialogPackId record
 * which pack's installation should close the dialog and open its stickers when onPackInstalled
 * arrives. A sticker click in that fragment, or an OK result from the generator, sets the result
 * and finishes.
 */
package com.ixlevia.telmelix.visual.activities

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.ListItem
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.visual.EditorDecorDesignActivity
import com.ixlevia.telmelix.visual.GenerateStickerActivity
import com.ixlevia.telmelix.visual.components.PackContentDialog
import com.ixlevia.telmelix.visual.components.PackDownloadRequest
import com.ixlevia.telmelix.visual.components.PackListItem
import com.ixlevia.telmelix.visual.fragments.StickersFragment
import com.ixlevia.telmelix.visual.components.PackActionListener
import app.packs.BasePackManager
import app.resources.IdResources

open class SearchStickersPackagesActivity: SearchPackagesActivity(), PackActionListener {
    /**
     * Computed once in onCreate and passed to every StickersFragment this activity creates.
     */
    private var hideCreateButton = false
    private var contentDialog: PackContentDialog? = null
    /**
     * Id of the pack whose download was started from onItemSelected, or -1 when none is pending.
     */
    private var pendingPackId = -1
    /**
     * Id of the pack whose content dialog is currently showing, or -1 when no dialog is tracked.
     */
    private var dialogPackId = -1

    // Touching the class fails when the editor is not available
    private fun isEditorAvailable(): Boolean {
         return try {
             EditorDecorDesignActivity.Companion
             true
        } catch (e: Throwable) {
            false
        }

    }

    /**
     * Registered as a property initializer, so the launcher exists before the activity reaches
     * STARTED, as registerForActivityResult requires.
     */
    private val generateResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        onGenerateResult(result)
    }

    /**
     * Only an OK result is forwarded with its data, but the activity finishes in every case.
     */
    private fun onGenerateResult(result: ActivityResult) {
        if (result.resultCode == RESULT_OK) {
            setResult(RESULT_OK, result.data)
        }
        finish()
    }

    private fun startGenerateSticker() {
        try {
            // Touching the class fails when the generator is not available
            GenerateStickerActivity.Companion
            // The current search query is passed along so the generator starts from what the user
            // typed.
            val intent = Intent(this, GenerateStickerActivity::class.java).putExtra("INPUT_SEARCH_TEXT", viewModel.getSearchQuery())
            generateResultLauncher.launch(intent)
        } catch (ignore: Throwable) {
        }
    }

    private fun attachStickerClickListener(fragment: StickersFragment) {
        fragment.setItemClickListener { _, _, item, _ ->
            setResult(RESULT_OK, Intent().putExtras(Bundle(1).apply {
                putInt("id", item.identifier.toInt())
            }))
            finish()
            false
        }
    }

    override fun onListItemClick(item: ListItem) {
        if (item is ListItem.PackItem) {
            val packId = item.pack.packId
            // A pack counts as installed only when it is flagged installed and the store also
            // reports it as available.
            val isInstalled = item.pack.isInstalled &&
                    AppCore.getPackManager<PackItem<Any>, Any>().isPackAvailableInStore(packId)

            if (isInstalled) {
                AppCore.getPackManager<PackItem<Any>, Any>().notifyIdsUpdated(packId)
                showStickersFragment(packId)
            } else {
                // Option 2 is the value onItemSelected checks to start a download instead of
                // showing content.
                showPackContent(PackDownloadRequest(item.pack, 2))
            }
        } else if (item is ListItem.GallaTecItem) {
            startGenerateSticker()
        }
    }

    override fun onPackInstalled(item: PackListItem?) {
        super.onPackInstalled(item)

        runOnUiThread {
            if (item != null && item.pack.isInstalled) {
                val packId = item.pack.packId

                // Installs of other packs are ignored; for example, with pendingPackId 5, an
                // install of pack 7 changes nothing.
                if (packId == pendingPackId || packId == dialogPackId) {
                    contentDialog?.let {
                        it.dismiss()
                        dialogPackId = -1
                    }
                    // Both trackers are cleared even when no dialog was showing, so a later
                    // install of the same pack does not reopen the fragment.
                    contentDialog = null
                    pendingPackId = -1
                    if (AppCore.getPackManager<PackItem<Any>, Any>().isPackAvailableInStore(packId)) {
                        AppCore.getPackManager<PackItem<Any>, Any>().notifyIdsUpdated(packId)
                        showStickersFragment(packId)
                    }
                }
            }
        }
    }

    fun showStickersFragment(packId: Int) {
        val contentFragment = supportFragmentManager.findFragmentByTag("PackContentDialog")
        // If a StickersFragment is already present, the call does nothing, so fragments are never
        // stacked.
        if (supportFragmentManager.findFragmentByTag("StickersFragment") == null) {
            viewModel.collapseSearch()
            // The content dialog fragment is removed and the back stack popped before the stickers
            // fragment is added.
            contentFragment?.let {
                supportFragmentManager.beginTransaction().remove(it).commit()
                supportFragmentManager.popBackStack()
            }

            // commitAllowingStateLoss lets this run even after state is saved, for example from a
            // late install callback, at the cost of the transaction being lost on restore.
            supportFragmentManager
                .beginTransaction()
                .add(IdResources.placeHolder, StickersFragment.newInstance(packId, hideCreateButton), "StickersFragment")
                .addToBackStack(null)
                .commitAllowingStateLoss()
        }
    }

    override fun showPackContent(item: PackListItem) {
        val pack = item.pack
        // Packs without a URL are ignored and the search stays expanded.
        if (pack.url.isNullOrEmpty()) return
        viewModel.collapseSearch()
        packDialogManager?.showPackContentDialog(
            item,
            0,
            true,
            true,
            showActions,
            object : BasePackManager.PackContentCallbackAdapter() {
                // The dialog is tracked only while it is showing.
                override fun onDialogShown(dialog: PackContentDialog) {
                    contentDialog = dialog
                    dialogPackId = pack.packId
                }
                override fun onDialogDismissed(dialog: PackContentDialog) {
                    contentDialog = null
                    dialogPackId = -1
                }
            }
        )
    }

    override fun setupSearchMenuItem(menu: Menu) {
        // The search menu is set up only while no stickers fragment is showing.
        if (supportFragmentManager.findFragmentByTag("StickersFragment") == null) {
            super.setupSearchMenuItem(menu)
        }
    }

    override fun onItemSelected(item: PackListItem?) {
        if (item == null) return

        // Options other than 2 show the content dialog; option 2 on an uninstalled pack records it
        // as pending and downloads it; option 2 on an installed pack goes to onItemChanged.
        if (item.options != 2) {
            showPackContent(item)
        } else if (!item.pack.isInstalled) {
            if (item.options == 2) {
                pendingPackId = item.pack.packId
                packDialogManager?.startDownload(item)
            } else {
                showPackContent(item)
            }
        } else {
            packDialogManager?.onItemChanged(item)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // True only when extras exist, HIDE_CREATE_BUTTON is false and the editor class loads;
        // with no extras it is false.
        hideCreateButton = intent.extras?.let { !it.getBoolean("HIDE_CREATE_BUTTON") && isEditorAvailable() } ?: false
        viewModel.setContentType(4)

        // On first creation the click listener is attached to each StickersFragment as it
        // attaches; after recreation, a restored fragment is already attached, so it is wired
        // directly.
        val stickerFragment = supportFragmentManager.findFragmentById(IdResources.placeHolder)
        if (stickerFragment == null) {
            supportFragmentManager.addFragmentOnAttachListener { _, fragment ->
                if (fragment is StickersFragment) attachStickerClickListener(fragment)
            }
        }
        else if (stickerFragment is StickersFragment) attachStickerClickListener(stickerFragment)
    }

    override fun onQueryTextChange(newText: String): Boolean {
        // Returning false while stickers are shown keeps query changes from reaching the search.
        if (supportFragmentManager.findFragmentByTag("StickersFragment") != null) return false
        return super.onQueryTextChange(newText)
    }

}

package com.ixlevia.telmelix.utils.packs

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.effects.FrameIdTable
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.BroadcastActions
import com.ixlevia.telmelix.utils.TelmeLixPackCatalog

/**
 * Runs after a pack download was installed: tells the open screens, through local broadcasts,
 * that the packs changed. A frame pack's frames join the frames table (its removal takes them out,
 * PackRemovalHandler): the table adds a pack's frames on its own only when it first sees it installed.
 */
class PostDownloadAction {

    fun execute(packId: Int) {
        if (TelmeLixPackCatalog.isLocalOrPurchased(packId)) {
            FrameIdTable.getInstance().restorePack(packId)
        }
        val manager = LocalBroadcastManager.getInstance(AppCore.getAppContext())
        for (action in arrayOf(BroadcastActions.ACTION_PACKS_UPDATED, BroadcastActions.ACTION_PACKS_CHANGED)) {
            manager.sendBroadcast(Intent(action).putExtra(BroadcastActions.EXTRA_PACK_ID, packId))
        }
    }
}

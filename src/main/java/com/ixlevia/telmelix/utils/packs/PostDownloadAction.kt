package com.ixlevia.telmelix.utils.packs

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.BroadcastActions

/**
 * Runs after a pack download was installed: tells the open screens, through local broadcasts,
 * that the packs changed.
 */
class PostDownloadAction {

    fun execute(packId: Int) {
        val manager = LocalBroadcastManager.getInstance(AppCore.getAppContext())
        for (action in arrayOf(BroadcastActions.ACTION_PACKS_UPDATED, BroadcastActions.ACTION_PACKS_CHANGED)) {
            manager.sendBroadcast(Intent(action).putExtra(BroadcastActions.EXTRA_PACK_ID, packId))
        }
    }
}

package com.ixlevia.telmelix.utils.packs

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.effects.FrameIdTable
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.utils.BroadcastActions
import com.ixlevia.telmelix.utils.TelmeLixPackCatalog
import com.ixlevia.telmelix.utils.TextureRepository

/**
 * Runs after a pack download was installed: a texture or background pack (content type 5 or 7)
 * brings its textures into the texture store, as PackRemovalListener takes them out on removal, and
 * a frame pack's frames join the frames table (its removal takes them out, PackRemovalHandler): both
 * add a pack's items on their own only when they first see it installed. Then the open screens are
 * told, through local broadcasts, that the packs changed.
 */
class PostDownloadAction {

    fun execute(packId: Int) {
        val packs = AppCore.getPackManager<PackItem<*>, Any>()
        if (packs.updatePackType(packId, 5) || packs.updatePackType(packId, 7)) {
            TextureRepository.getInstance().loadPackById(packId)
        }
        if (TelmeLixPackCatalog.isLocalOrPurchased(packId)) {
            FrameIdTable.getInstance().restorePack(packId)
        }
        val manager = LocalBroadcastManager.getInstance(AppCore.getAppContext())
        for (action in arrayOf(BroadcastActions.ACTION_PACKS_UPDATED, BroadcastActions.ACTION_PACKS_CHANGED)) {
            manager.sendBroadcast(Intent(action).putExtra(BroadcastActions.EXTRA_PACK_ID, packId))
        }
    }
}

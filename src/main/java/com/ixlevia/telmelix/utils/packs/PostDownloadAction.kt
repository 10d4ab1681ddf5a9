package com.ixlevia.telmelix.utils.packs

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.effects.EffectStore
import app.effects.FrameIdTable
import app.effects.PipEffectStore
import app.effects.SmartEffectStore
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.utils.BroadcastActions
import com.ixlevia.telmelix.utils.StickersStore
import com.ixlevia.telmelix.utils.TelmeLixPackCatalog
import com.ixlevia.telmelix.utils.TextureRepository

/**
 * Runs after a pack download was installed: a texture or background pack (content type 5 or 7)
 * brings its textures into the texture store and a sticker pack (4) its stickers into the sticker
 * store, as PackRemovalListener takes them out on removal, and a frame (3), effect (1), PIP (2) or
 * smart-effect (11) pack's items join their store (its removal takes them out, PackRemovalHandler):
 * each store adds a pack's items on its own only when it first sees the pack installed. Then the
 * open screens are told, through local broadcasts, that the packs changed.
 */
class PostDownloadAction {

    fun execute(packId: Int) {
        val packs = AppCore.getPackManager<PackItem<*>, Any>()
        if (packs.updatePackType(packId, 5) || packs.updatePackType(packId, 7)) {
            TextureRepository.getInstance().loadPackById(packId)
        } else if (packs.updatePackType(packId, 4)) {
            StickersStore.getInstance().loadPackCliparts(packId)
        }
        if (TelmeLixPackCatalog.isLocalOrPurchased(packId)) {
            FrameIdTable.getInstance().restorePack(packId)
        } else if (TelmeLixPackCatalog.isPurchasedOfTypeOne(packId)) {
            EffectStore.getInstance().restorePack(packId)
        } else if (TelmeLixPackCatalog.isPurchasedOfTypeTwo(packId)) {
            PipEffectStore.instance.restorePack(packId)
        } else if (packs.updatePackType(packId, 11)) {
            SmartEffectStore.instance.restorePack(packId)
        }
        val manager = LocalBroadcastManager.getInstance(AppCore.getAppContext())
        for (action in arrayOf(BroadcastActions.ACTION_PACKS_UPDATED, BroadcastActions.ACTION_PACKS_CHANGED)) {
            manager.sendBroadcast(Intent(action).putExtra(BroadcastActions.EXTRA_PACK_ID, packId))
        }
    }
}

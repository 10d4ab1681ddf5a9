/*
 * Turns a parsed PushMessage into at most one PushAction by testing its fields in a fixed priority
 * order, where the first populated field decides the action. The newPacks branch also merges the
 * packs in the payload into the pack manager, the pack config and the preferences before it
 * chooses the what's-new action.
 */
@file:JvmName("PushMessageKt")

package com.ixlevia.telmelix.push

import com.google.gson.GsonBuilder
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.data.PSPackage
import com.ixlevia.telmelix.utils.extensions.awaitInitialization
import kotlinx.coroutines.delay
import com.google.gson.reflect.TypeToken as TypeReference

/**
 * Suspends only on the newPacks path and returns null when no branch produces an action; for
 * example, a message with both openUrl and packageName set opens the browser, because openUrl is
 * tested first.
 */
suspend fun PushMessage.toPushAction(): PushAction? {
    when {
        openUrl.isNotEmpty() -> {
            return PushAction.OpenBrowser(uid, openUrl)
        }

        packageName.isNotEmpty() -> {
            return PushAction.OpenMarket(uid, packageName)
        }

        presetName.isNotEmpty() -> {
            return PushAction.OpenPreset(uid, presetName)
        }

        presetsSku.isNotEmpty() -> {
            return PushAction.OpenPresetCollection(uid, presetsSku)
        }

        instrument.isNotEmpty() -> {
            return PushAction.OpenInstrument(uid, instrument)
        }

        packId > 0 -> {
            return PushAction.OpenPackageInfo(uid, packId)
        }

        // All three event values must be present; the mapper fills eventName and eventDesc from
        // title and message when they are absent from the data.
        eventName.isNotEmpty() && eventDesc.isNotEmpty() && eventPackIds != null -> {
            return PushAction.OpenEventDialog(uid, eventName, eventDesc, picUrl, eventPackIds)
        }

        // If every pack in the payload is already known, this branch returns nothing and the when
        // ends, so tagId and the later fields are not checked and the function returns null.
        newPacks.isNotEmpty() -> {
            val packManager = AppCore.getPackManager<PackItem<*>, Any>()

            delay(2000)

            // Lookups against packManager run only after the delay and awaitInitialization, so the
            // filter below sees the pack list as it stands at that point.
            packManager.awaitInitialization()

            // The TypeToken keeps the generic List<PSPackage> type that Gson needs, and
            // PSPackage.DeSerializer decodes each element.
            val type = object : TypeReference<List<PSPackage>>() {}.type
            val packs = GsonBuilder()
                .registerTypeAdapter(PSPackage::class.java, PSPackage.DeSerializer())
                .create()
                .fromJson<List<PSPackage>>(newPacks, type)

            // show only new packages
            val newlyAddedPacks = packs.filter { packManager.getPack(it.packId) == null }

            if (newlyAddedPacks.isNotEmpty()) {
                // One id list feeds both the ordering and the pack config, so both get the new
                // packs in payload order.
                val packIds = newlyAddedPacks.map { it.packId }
                packManager.addOrderedIds(packIds)
                packManager.addPacks(newlyAddedPacks)
                AppCore.getPacksConfig().setPacks(newlyAddedPacks, packIds)
                // Both flags are set to true only when at least one pack in the payload was new.
                AppCore.getPreferences().putBoolean("CONFIG_VERSION_UPDATED", true)
                AppCore.getPreferences().putBoolean("NEW_PACKS_RECEIVED", true)
                return PushAction.OpenWhatsNew(uid)
            }
        }

        tagId.isNotEmpty() -> {
            return PushAction.OpenTag(uid, tagId)
        }

        artCollageCategorySku.isNotEmpty() -> {
            return PushAction.OpenArtCollageCategory(uid, artCollageCategorySku)
        }

        videoEffectsCategorySku.isNotEmpty() -> {
            return PushAction.OpenVideoEffectsCategory(uid, videoEffectsCategorySku)
        }
    }

    return null
}

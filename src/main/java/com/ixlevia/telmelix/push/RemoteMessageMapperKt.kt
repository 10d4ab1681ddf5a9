/*
 * Builds a PushMessage from a Firebase RemoteMessage's data map, using an empty string for each
 * absent string key and zero for an absent pack_id. The title, message and event texts may name a
 * string resource, and then the localized text replaces the raw value.
 */
package com.ixlevia.telmelix.push

import com.google.firebase.messaging.RemoteMessage
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.ResourceUtils
import app.serialization.GsonProvider
import com.google.gson.reflect.TypeToken as TypeReference

/**
 * For example, a data title of promo_title for which ResourceUtils finds a string resource gives
 * that resource's text; otherwise the notification block's title is used, then the raw data value,
 * then an empty string.
 */
fun RemoteMessage.toPushMessage(): PushMessage {
    val uid = data["uid"] ?: ""

    val res = AppCore.getAppContext().resources

    val titleResourceId = ResourceUtils.getResourceId(data["title"] ?: "", "string")
    // other title variations to support any push variant
    val title = if (titleResourceId != 0) {
        res.getString(titleResourceId)
    } else {
        notification?.title ?: data["title"] ?: ""
    }

    val messageResourceId = ResourceUtils.getResourceId(data["message"] ?: "", "string")
    // other message variations to support any push variant
    val message = if (messageResourceId != 0) {
        res.getString(messageResourceId)
    } else {
        notification?.body ?: data["message"] ?: ""
    }
    val picUrl = data["picUrl"] ?: ""
    // The literal text "null" counts as absent, so appVersion becomes an empty string both for a
    // missing key and for "null".
    val appVersion = data["version"]?.takeIf { it.isNotEmpty() && it != "null" } ?: ""
    val pushVersion = data["push_version"]?.takeIf { it.isNotEmpty() && it != "null" } ?: ""
    val packageName = data["packageName"] ?: ""
    val openUrl = data["openUrl"] ?: ""
    val presetName = data["preset_name"]?.takeIf { it.isNotEmpty() && it != "null" } ?: ""
    val presetsSku = data["presets_sku"] ?: ""
    val newPacks = data["new_packs"] ?: ""

    val eventNameId = ResourceUtils.getResourceId(data["event_name"] ?: "", "string")
    // Absent event texts fall back to the title and message resolved above.
    val eventName = if (eventNameId != 0) res.getString(eventNameId) else data["event_name"] ?: title

    val eventDescId = ResourceUtils.getResourceId(data["event_desc"] ?: "", "string")
    val eventDesc = if (eventDescId != 0) res.getString(eventDescId) else data["event_desc"] ?: message

    val eventPackIdsJson = data["event_pack_ids"]

    // The ids are parsed only when all three event parts are present, which matches the check for
    // OpenEventDialog; for example, ["12","40"] becomes the int array [12, 40].
    val eventPackIds = if (eventName.isNotEmpty() && eventDesc.isNotEmpty() && eventPackIdsJson != null && eventPackIdsJson.isNotEmpty()) {
        val type = object : TypeReference<List<String>>() {}.type
        val eventPackIdsList = GsonProvider.getGson().fromJson<List<String>>(eventPackIdsJson, type)
        // Any id that is not a decimal integer throws NumberFormatException out of this function.
        eventPackIdsList.map { it.toInt() }.toIntArray()
    } else {
        null
    }

    val instrument = data["instrument"] ?: ""
    // A non-numeric pack_id throws NumberFormatException, while a missing key gives 0, which
    // toPushAction ignores.
    val packId = data["pack_id"]?.toInt() ?: 0
    val tagId = data["tag_id"] ?: ""
    val artCollageCategorySku = data["art_collage_category_sku"] ?: ""
    val videoEffectsCategorySku = data["video_effects_category_sku"] ?: ""

    return PushMessage(
        uid, title, message, picUrl, appVersion, pushVersion, newPacks, packageName, openUrl,
        presetName, presetsSku, instrument, eventName, eventDesc, eventPackIds, packId, tagId,
        artCollageCategorySku, videoEffectsCategorySku
    )
}

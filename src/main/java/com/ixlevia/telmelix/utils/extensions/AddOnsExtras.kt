package com.ixlevia.telmelix.utils.extensions

import android.os.Bundle
import androidx.core.os.bundleOf

/**
 * Extras that open a pack chooser (the add-ons or stickers screen) on the tab that tabOf gives
 * for the content type.
 */
fun createAddOnsExtras(contentType: Int, tabOf: (Int) -> Int): Bundle =
    bundleOf("tab" to tabOf(contentType))

/**
 * Extras that open the stickers screen on one pack with one of its stickers selected.
 */
fun createOpenPackBundle(packId: Int, stickerId: Int): Bundle =
    bundleOf("packId" to packId, "id" to stickerId)

package com.ixlevia.telmelix.utils.packs.marketing.visual

import androidx.appcompat.app.AppCompatActivity

/**
 * Host of the pack-event editor, the QA screen that the debug screen opens with EXTRA_KEY_PACK_ID (-1: every
 * event). Its pages (fragment/PackEvent*Fragment) are not in the build yet; this class has only what its
 * caller uses.
 */
class PackEventActivity : AppCompatActivity()

package com.ixlevia.telmelix.utils.config

/**
 * A search keyword of the remote config, its other spellings and the ids of the packs it finds.
 */
class Keyword(val word: String?, val ids: List<Int>?, val synonyms: List<String>? = null)

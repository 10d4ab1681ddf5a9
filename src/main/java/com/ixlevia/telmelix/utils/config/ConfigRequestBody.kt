package com.ixlevia.telmelix.utils.config

import usage.OperationUsage

/**
 * What the app sends when it asks for its remote config: the installed packs' ids, the credits
 * (pro users only) and how often each tool was used; absent parts are left out.
 */
data class ConfigRequestBody(
    val packs: List<Int>,
    val credits: CreditsInfo?,
    val usages: List<OperationUsage>?
)

/*
 * Enum of upscale multipliers, each exposing its integer through IntValueProvider.
 */
package com.ixlevia.lib.backend.api.ai.upscale.v1.data

import app.values.IntValueProvider

enum class UpscaleFactor(private val value: Int) : IntValueProvider {
    X2(2),
    X4(4),
    X8(8);

    override fun getValue(): Int = value
}

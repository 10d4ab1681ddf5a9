/*
 * Names the kinds of image transform job as enum constants.
 */
package com.ixlevia.lib.briviren.data.local

enum class BriviRenTransformJob {
    DENOISER,
    SHARPHENER,
    RESTORER,
    COLORIZER,
    ANIME,
    CARTOONIZER,
    SKETCH,
    BACKGROUND,
    PORTRAIT_BACKGROUND
}

/*
 * Fill kinds whose ordinal FillCookie stores and parcels, so their order matters.
 */
package com.ixlevia.posters.data.cookie

enum class FillType {
    SVG, PHOTO, COLOR
}

/*
 * Four engine choices, Rapid, Realistic, Standard and Flux, with no associated data.
 */
package com.ixlevia.text2image.data.remote

enum class SDEngine {
    Rapid,

    Realistic,

    Standard,

    Flux,
}

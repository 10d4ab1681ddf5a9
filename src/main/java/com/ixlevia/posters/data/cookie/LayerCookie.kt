package com.ixlevia.posters.data.cookie

/**
 * The saved state of one layer of a page (text, sticker, photo, fill, background, ...), as a layer
 * exports it and as renderers and the preview overlay take it back.
 */
interface LayerCookie

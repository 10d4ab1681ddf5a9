package com.ixlevia.telmelix.visual.fragment

/** The screen that hosts the font list, told of each font chosen for the text. */
interface OnFontSelectedListener {
    fun onFontSelected(fontId: Int)
}

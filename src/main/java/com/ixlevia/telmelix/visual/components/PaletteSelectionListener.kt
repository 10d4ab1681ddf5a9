package com.ixlevia.telmelix.visual.components

/** Told which swatch of the bottom bar's palette list is clicked (the adapter passes its position). */
interface PaletteSelectionListener : MiniatureClickListener

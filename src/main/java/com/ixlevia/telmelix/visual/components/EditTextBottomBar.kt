package com.ixlevia.telmelix.visual.components

import android.content.Context
import android.util.AttributeSet

/**
 * The text options' entry bar: a BottomBar of its own above the panel's bar, holding the text's
 * edit field (addEditText) while the text is typed.
 */
class EditTextBottomBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BottomBar(context, attrs, defStyleAttr)

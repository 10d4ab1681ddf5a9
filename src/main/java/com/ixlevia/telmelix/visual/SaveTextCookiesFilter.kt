/*
 * Predicate that returns true only for CollageTextEditorView instances; null and every other value
 * give false.
 */
package com.ixlevia.telmelix.visual

import com.ixlevia.telmelix.visual.components.CollageTextEditorView

object SaveTextCookiesFilter : Function1<Any?, Boolean> {
    override fun invoke(p1: Any?) = p1 is CollageTextEditorView
}

/*
 * Four fixed editor modes; declaration order gives DEFAULT ordinal 0 through EDIT ordinal 3.
 */
package com.ixlevia.telmelix.visual.viewmodel.auto_tune

enum class AutoTuneEditorMode {
    DEFAULT,
    TEXT_MASK,
    MASK,
    EDIT
}

package com.ixlevia.telmelix.visual.components

/** Progress dialog shown while content (packs, projects, presets) loads. */
open class LoadingDialog : ProgressDialogFragment()

package com.ixlevia.telmelix.visual.fragment

import android.view.View

// Ids generated at runtime for views created in code
val FIRST_VIEW_ID: Int = View.generateViewId()
/**
 * Each call returns a new id, so the two values always differ. The ids are assigned when the file
 * is first loaded and can change between process runs, so they must not be persisted.
 */
val SECOND_VIEW_ID: Int = View.generateViewId()

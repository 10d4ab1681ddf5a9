package com.ixlevia.telmelix.visual.fragment

import android.view.View

/** Holds a view id generated once at class initialization **/
object GeneratedIdHolder {
    /**
     * One id for the whole process, created on first access of the object.
     */
    val generatedId = View.generateViewId()
}

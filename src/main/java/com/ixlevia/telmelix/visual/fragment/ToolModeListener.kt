/*
 * Callback that receives the chosen tool mode as a plain integer.
 */
package com.ixlevia.telmelix.visual.fragment

interface ToolModeListener{
    fun onModeSelected(mode: Int)
}

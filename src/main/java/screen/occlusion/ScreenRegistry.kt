/*
 * Declares how screens and overlays are registered, looked up by name and removed, with occlusion
 * registrations added separately.
 */
package screen.occlusion

import screens.Overlay
import screens.Screen

internal interface ScreenRegistry {
    fun addScreen(screen: Screen?)
    fun getScreen(screen: String?): Screen?
    fun removeScreen(screen: Screen?)
    fun hasScreen(screen: String?): Boolean
    
    fun addOcclusion(screen: Screen?)
    fun getOverlay(screen: String?): Overlay?
    
    fun clear()
}

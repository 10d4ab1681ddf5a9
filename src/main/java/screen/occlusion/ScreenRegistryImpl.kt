/*
 * Stores screens and overlays under the names they list and resolves a name to one of them by a
 * fixed priority. Ordinary entries arrive through addScreen and occlusion entries through
 * addOcclusion. A screen that lists no names becomes a catch-all, and a default screen applies to
 * every name except the ones it lists. Types are matched by exact class, so a subclass of Overlay,
 * Dialog or Alert takes the branch for other screens.
 */
package screen.occlusion

import screens.Alert
import screens.Dialog
import screens.Overlay
import screens.Screen

internal class ScreenRegistryImpl : ScreenRegistry {
    /**
     * addScreen sets this catch-all when a non-Overlay screen lists no names; while it is set,
     * hasScreen is true for any name.
     */
    @JvmField var defaultScreen: Screen? = null
    /**
     * This is the occlusion catch-all; getScreen returns it for every name that is not in
     * occlusionScreens.
     */
    @JvmField var fallbackScreen: Screen? = null
    
    @JvmField var defaultDialog: Dialog? = null
    @JvmField var defaultAlert: Alert? = null
    @JvmField var fallbackOverlay: Overlay? = null
    
    @JvmField var occlusionOverlay: Overlay? = null
    @JvmField var defaultOverlay: Overlay? = null
    
    @JvmField val dialogScreens = HashMap<String, Screen>()
    
    @JvmField val overlayScreens = HashMap<String, Overlay>()
    /**
     * fullscreenScreens holds occluding Dialogs and alertScreens holds occluding Alerts, both
     * filled by addOcclusion.
     */
    @JvmField val fullscreenScreens = HashMap<String, Screen>()
    @JvmField val alertScreens = HashMap<String, Screen>()
    
    @JvmField val occlusionOverlayScreens = HashMap<String, Overlay>()
    /**
     * Holds the names excluded by a default occlusion screen; getScreen skips fallbackScreen for
     * these names.
     */
    @JvmField val occlusionScreens = HashMap<String, Screen>()
    /**
     * Holds the names excluded from occlusionOverlay, taken from the list of a default occluding
     * Overlay.
     */
    @JvmField val occlusionScreenNames = ArrayList<String>()
    
    
    override fun getScreen(screen: String?): Screen? {
        screen ?: return null
        if (!hasScreen(screen)) return null
        
        
        // Fullscreen
        return if (fullscreenScreens.containsKey(screen)) {
            fullscreenScreens[screen]
            // Alert
        } else if (alertScreens.containsKey(screen)) {
            alertScreens[screen]
            // Fallback occlusion screen
        } else if (fallbackScreen != null && !(occlusionScreens.containsKey(screen))) {
            fallbackScreen
            // Dialog
        } else if (dialogScreens.containsKey(screen)) {
            dialogScreens[screen]
            // Default fullscreen
        } else if (defaultScreen != null) {
            defaultScreen
            // Default dialog
        } else if (defaultDialog != null && !defaultDialog!!.screens.contains(screen)) {
            defaultDialog
            // Default alert
        } else if (defaultAlert != null && !defaultAlert!!.screens.contains(screen)) {
            defaultAlert
        } else null
    }
    
    /**
     * Resets the occlusion registrations and the fullscreen and alert maps; defaults, dialogs and
     * overlays added through addScreen stay registered.
     */
    override fun clear() {
        occlusionScreenNames.clear()
        occlusionOverlay = null
        occlusionScreens.clear()
        fallbackScreen = null
        occlusionOverlayScreens.clear()
        alertScreens.clear()
        fullscreenScreens.clear()
    }
    
    override fun removeScreen(screen: Screen?) {
        screen ?: return
        // addScreen stored a nameless screen as a catch-all, so only that slot is cleared.
        if (screen.screens == null) {
            if (screen.javaClass == Overlay::class.java) {
                fallbackOverlay = null
            } else {
                defaultScreen = null
            }
            return
        }
        
        if (screen.isDefault) {
            if (screen.javaClass == Dialog::class.java) {
                defaultDialog = null
            } else if (screen.javaClass == Alert::class.java) {
                defaultAlert = null
            } else if (screen.javaClass == Overlay::class.java) {
                defaultOverlay = null
            }
        } else
            screen.screens.forEach { screenName ->
                if (screen.javaClass == Dialog::class.java || screen.javaClass == Alert::class.java)
                    // Removes each listed name whatever screen it maps to now, even if a later
                    // registration replaced it.
                    dialogScreens.remove(screenName)
                else if (screen.javaClass == Overlay::class.java)
                    overlayScreens.remove(screenName)
            }
    }
    
    override fun hasScreen(screen: String?): Boolean {
        screen ?: return false
        // The first term makes this true for any name whenever defaultScreen is set.
        return defaultScreen != null ||
                (defaultDialog != null && !defaultDialog!!.screens.contains(screen)) ||
                (defaultAlert != null && !defaultAlert!!.screens.contains(screen)) ||
                dialogScreens.containsKey(screen) ||
                (fallbackScreen != null && !(occlusionScreens.containsKey(screen))) ||
                fullscreenScreens.containsKey(screen) ||
                alertScreens.containsKey(screen)
    }
    
    override fun addScreen(screen: Screen?) {
        screen ?: return
        // Dialogs, Alerts or Overlays
        if (screen.screens != null) {
            // Default screens keep their names list as exclusions instead of registering each
            // name.
            if (screen.isDefault) {
                if (screen.javaClass == Dialog::class.java) {
                    defaultDialog = screen as Dialog
                } else if (screen.javaClass == Alert::class.java) {
                    defaultAlert = screen as Alert
                } else if (screen.javaClass == Overlay::class.java) {
                    defaultOverlay = screen as Overlay
                }
            } else
                screen.screens.forEach { screenName ->
                    if (screen.javaClass == Dialog::class.java || screen.javaClass == Alert::class.java) {
                        // A later screen that lists the same name overwrites the earlier one.
                        dialogScreens[screenName] = screen
                    } else if (screen.javaClass == Overlay::class.java) {
                        overlayScreens[screenName] = screen as Overlay
                    }
                }
        } else {
            // Fullscreen type
            if (screen.javaClass == Overlay::class.java) {
                fallbackOverlay = screen as Overlay
            } else {
                defaultScreen = screen
            }
        }
    }
    
    
    override fun getOverlay(screenName: String?): Overlay? {
        screenName ?: return null
        // The order is occlusionOverlay unless the name is excluded, then per-name occlusion
        // overlays, fallbackOverlay, defaultOverlay unless it lists the name, and last per-name
        // overlays. For example, once a nameless Overlay is added, no name reaches defaultOverlay
        // or overlayScreens.
        return if (occlusionOverlay != null && !occlusionScreenNames.contains(screenName)) occlusionOverlay else
            if (occlusionOverlayScreens.containsKey(screenName)) occlusionOverlayScreens[screenName] else
                if (fallbackOverlay != null) fallbackOverlay else
                    if (defaultOverlay != null && !defaultOverlay!!.screens.contains(screenName)) defaultOverlay else
                        if (overlayScreens.containsKey(screenName)) overlayScreens[screenName] else null
    }
    
    override fun addOcclusion(screen: Screen?) {
        screen ?: return
        
        
        // Default occlusions are handled before the names check; their screens list marks the
        // names excluded from the occlusion catch-all.
        if (screen.isDefault) {
            if (screen.javaClass == Overlay::class.java) {
                occlusionScreenNames.addAll(screen.screens)
                occlusionOverlay = screen as Overlay
            } else {
                screen.screens.forEach { screenName ->
                    occlusionScreens[screenName] = screen
                }
                
                fallbackScreen = screen
            }
            return
        }
        
        if (screen.screens != null) {
            screen.screens.forEach { screenName ->
                // Occlusion Fullscreen type
                if (screen.javaClass == Dialog::class.java) {
                    // Occluding Dialogs go into fullscreenScreens, which getScreen checks first.
                    fullscreenScreens[screenName] = screen as Dialog
                    
                } else if (screen.javaClass == Alert::class.java) {
                    alertScreens[screenName] = screen as Alert
                    // Occlusion Overlay
                } else if (screen.javaClass == Overlay::class.java) {
                    occlusionOverlayScreens[screenName] = screen as Overlay
                }
            }
        }
        // Occlusion Fullscreen type
        else {
            if (screen.javaClass == Overlay::class.java) {
                occlusionOverlay = screen as Overlay
            } else {
                // A nameless non-Overlay occlusion becomes the catch-all, excluding only names
                // that occlusionScreens already holds.
                fallbackScreen = screen
            }
        }
    }
}

/*
 * Adds a mutable animation to a layer cookie for timeline layers.
 */
package timeline

import com.ixlevia.posters.ui.animation.Animation
import cookies.LayerCookie

interface AnimatedCookie : LayerCookie {
    var animation: Animation
}

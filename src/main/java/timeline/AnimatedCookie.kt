/*
 * Adds a mutable animation to a layer cookie for timeline layers.
 */
package timeline

import com.ixlevia.posters.data.cookie.LayerCookie
import com.ixlevia.posters.ui.animation.Animation

interface AnimatedCookie : LayerCookie {
    var animation: Animation?
}

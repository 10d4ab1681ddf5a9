/*
 * Interaction starting a press, holding where the press happened.
 */
package interaction

import ui.geometry.Offset

class PressStart(
    public val pressPosition: Offset
) : Interaction

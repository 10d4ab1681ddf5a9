/*
 * Interaction starting a press, holding where the press happened.
 */
package interaction

import androidx.compose.ui.geometry.Offset

class PressStart(
    public val pressPosition: Offset
) : Interaction

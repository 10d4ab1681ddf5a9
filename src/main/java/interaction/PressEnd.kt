/*
 * Interaction finishing a press, linked to its PressStart.
 */
package interaction

class PressEnd(
    public val press: PressStart
) : Interaction

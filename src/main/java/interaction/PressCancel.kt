/*
 * Interaction aborting a press, linked to its PressStart.
 */
package interaction

class PressCancel(
    public val press: PressStart
) : Interaction

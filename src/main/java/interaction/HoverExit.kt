/*
 * Interaction ending a hover, linked to its matching HoverEnter.
 */
package interaction

class HoverExit(
    public val enter: HoverEnter
) : Interaction

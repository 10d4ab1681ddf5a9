/*
 * Interaction aborting a drag, linked to the DragStart it cancels.
 */
package interaction

class DragCancel(
    public val start: DragStart
) : Interaction

/*
 * Interaction ending a drag, linked to the DragStart it completes.
 */
package interaction

class DragStop(
    public val start: DragStart
) : Interaction

/*
 * Interaction starting a drag; DragStop and DragCancel link to it.
 */
package interaction

class DragStart : Interaction

/*
 * Interaction of the pointer entering a view; HoverExit links to it.
 */
package interaction

class HoverEnter : Interaction

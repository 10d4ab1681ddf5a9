/*
 * Interaction of a view gaining focus; Unfocus links to it.
 */
package interaction

class Focus : Interaction

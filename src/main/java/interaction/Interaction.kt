/*
 * Marker of a user interaction (press, drag, hover, focus) that an InteractionSource emits.
 */
package interaction

interface Interaction

/*
 * Interaction ending focus, linked to the Focus it ends.
 */
package interaction

class Unfocus(
    public val focus: Focus
) : Interaction

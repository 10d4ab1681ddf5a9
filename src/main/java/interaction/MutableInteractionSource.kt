/*
 * Adds suspending and non-suspending emission of interactions to InteractionSource.
 */
package interaction

interface MutableInteractionSource : InteractionSource {
    suspend fun emit(interaction: Interaction)

    fun tryEmit(interaction: Interaction): Boolean
}

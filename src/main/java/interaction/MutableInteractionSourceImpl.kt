/*
 * The factory returns a private source that broadcasts each emitted Interaction to every current
 * collector through a shared flow.
 */
package interaction

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow

fun InteractionSource(): MutableInteractionSource {
    return MutableInteractionSourceImpl()
}

private class MutableInteractionSourceImpl : MutableInteractionSource {

    /**
     * There is no replay, so events emitted while nobody collects are lost. With 16 buffered for a
     * slow collector, the oldest is dropped, so emit never suspends and tryEmit returns true.
     */
    override val interactions: MutableSharedFlow<Interaction> = MutableSharedFlow(
        extraBufferCapacity = 16,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    override suspend fun emit(interaction: Interaction) {
        interactions.emit(interaction)
    }

    override fun tryEmit(interaction: Interaction): Boolean {
        return interactions.tryEmit(interaction)
    }
}

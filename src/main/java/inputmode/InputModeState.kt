/*
 * Holds the current InputMode in Compose mutable state, exposed read-only as mode and replaced
 * directly by setMode, so composables reading mode recompose on change.
 */
package inputmode

import androidx.compose.runtime.mutableStateOf

internal class InputModeState(
    initialInputMode: InputMode,
    private val onRequestInputModeChange: (InputMode) -> Boolean
) : InputModeSource {

    private val state = mutableStateOf(initialInputMode)

    override val mode: InputMode
        get() = state.value

    fun setMode(inputMode: InputMode) {
        state.value = inputMode
    }
}

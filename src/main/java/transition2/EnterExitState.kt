package transition2

/**
 * The private constructor limits values to Enter and Exit; toString returns their label.
 */
inline class EnterExitState private constructor(private val value: String) {
    companion object {
        val Enter: EnterExitState = EnterExitState("Enter")
        val Exit: EnterExitState = EnterExitState("Exit")
    }

    override fun toString(): String = value
}

/*
 * Wraps an Int in an inline value class with two fixed instances, touch (1) and keyboard (2). The
 * constructor is private, so callers reach these only through the companion getters.
 */
package inputmode

@JvmInline
internal value class InputMode private constructor(private val value: Int) {
    companion object {
        private val Touch: InputMode = InputMode(1)
        private val Keyboard: InputMode = InputMode(2)

        fun getKeyboard(): InputMode = Keyboard
        fun getTouch(): InputMode = Touch
    }

    /**
     * Matches on the wrapped value, so any other Int would print "Error".
     */
    override fun toString(): String {
        return when (this) {
            Touch -> "Touch"
            Keyboard -> "Keyboard"
            else -> "Error"
        }
    }
}

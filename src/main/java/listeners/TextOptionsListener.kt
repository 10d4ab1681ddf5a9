package listeners

/**
 * The text options panel, told by its child options: the option they switched to, and the line
 * spacing and alignment menus they opened or closed.
 */
interface TextOptionsListener {
    fun onChildOptionChanged(option: Int)

    fun onLineSpacingMenuToggled(enabled: Boolean)

    fun onAlignmentMenuToggled(enabled: Boolean)
}

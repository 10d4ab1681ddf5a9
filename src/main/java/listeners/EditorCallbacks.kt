package listeners

/** The editor host: lets an options fragment make the layers other than the edited one (un)touchable. */
interface EditorCallbacks {
    fun setOtherLayersTouchable(touchable: Boolean)
}

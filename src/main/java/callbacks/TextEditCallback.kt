package callbacks

/**
 * The sticker editor as the host of its options panel: told when the options are applied or
 * dismissed (and whether they changed the stickers), and when the stickers are reset.
 */
interface TextEditCallback {
    fun onOptionsApplied()

    fun onOptionsDismissed(changed: Boolean)

    fun onStickersReset()
}

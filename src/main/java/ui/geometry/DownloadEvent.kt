package ui.geometry

/**
 * A pack download's step, posted on the event bus: [type] 1 start, 2 progress, 3 finish, 4 error.
 * [code] is the percent for type 2 and the error code for type 4; [extra] the error text.
 */
class DownloadEvent @JvmOverloads constructor(
    val type: Int,
    val packId: Int,
    val code: Int,
    val extra: String? = null,
) {
    val progress: Int
        get() = code

    val errorCode: Int
        get() = code

    val message: String?
        get() = extra
}

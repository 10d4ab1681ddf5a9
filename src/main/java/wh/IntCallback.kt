package wh

/** Told the value (a colour, an item id) that the user chose. */
interface IntCallback {
    fun onResult(value: Int)
}

package api.response

/**
 * [AdRequestQueue] holding request and listener lists, shared through [instance]
 */
class AdRequestQueue {

    val requests: ArrayList<Any?> = ArrayList()
    val listeners: ArrayList<Any?> = ArrayList()

    companion object {
        @JvmField
        var instance: AdRequestQueue? = null
    }
}

/*
 * Process-wide single instance of BitmapCache with no disk level. obtain creates it lazily and
 * uses double-checked locking on the volatile field.
 */
package app.cache

class EffectTracker private constructor(): BitmapCache(null) {


    companion object {
        @Volatile private var INSTANCE: EffectTracker? = null

        @JvmStatic
        fun obtain(): EffectTracker {
            return INSTANCE ?:
            synchronized(this) {
                INSTANCE ?: EffectTracker().also { INSTANCE = it }
            }
        }


    }


}

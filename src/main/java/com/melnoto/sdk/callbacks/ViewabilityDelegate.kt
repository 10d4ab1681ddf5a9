/*
 * Adapts an MraidView into an Int callback that passes each value to its update method.
 */
package com.melnoto.sdk.callbacks

import app.mraid.MraidView

class ViewabilityDelegate(val callback: MraidView) : (Int) -> Unit {
    override fun invoke(value: Int) {
        callback.update(value)
    }
}

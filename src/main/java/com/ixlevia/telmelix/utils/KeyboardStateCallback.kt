/*
 * Defers the resize dialog's result until the soft keyboard closes. The OK handler registers it on
 * a SoftKeyboardWatcher when the keyboard counts as open. It holds the same views, bounds and
 * shared Ref holders as the dialog, so the values it applies are the ones in the fields at that
 * moment.
 */
package com.ixlevia.telmelix.utils

import android.widget.EditText
import com.google.android.material.tabs.TabLayout
import kotlin.jvm.internal.Ref
import com.ixlevia.telmelix.utils.ActivityUtils.CropDialogListener

class KeyboardStateCallback(
    private val watcher: SoftKeyboardWatcher,
    private val layout: TabLayout,
    private val widthView: EditText,
    private val initWidth: Int,
    private val heightView: EditText,
    private val initHeight: Int,
    private val listener: CropDialogListener,
    private val valueChanged: Ref.BooleanRef,
    private val maxTargetWidth: Int,
    private val maxTargetHeight: Int,
    private val widthPx: Ref.IntRef,
    private val heightPx: Ref.IntRef
) : SoftKeyboardWatcher.KeyboardStateListener {
    override fun onKeyboardOpened(keyboardHeight: Int) {}
    /**
     * The result is applied first and the watcher released afterwards. This makes the callback act
     * only once, on the first close.
     */
    override fun onKeyboardClosed() {
        ActivityUtils.applyResize(
            layout, widthView, initWidth, heightView, initHeight, listener, valueChanged,
            maxTargetWidth, maxTargetHeight, widthPx, heightPx
        )
        watcher.release()
    }
}

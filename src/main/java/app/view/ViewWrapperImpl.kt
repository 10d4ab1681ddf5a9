/*
 * Adapts a View, which may be null, to the ViewWrapper interface.
 */
package app.view

import android.view.View

class ViewWrapperImpl(private val view: View?) : ViewWrapper

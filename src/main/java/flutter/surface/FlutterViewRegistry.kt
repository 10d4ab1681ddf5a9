/*
 * Holds weak references to Flutter views and surface views, so it does not keep them alive.
 * Callers must check each reference for null before using it.
 */
package flutter.surface

import io.flutter.embedding.android.FlutterSurfaceView
import io.flutter.view.FlutterView
import java.lang.ref.WeakReference

class FlutterViewRegistry internal constructor(
    flutterViewWeakReferenceList: ArrayList<WeakReference<FlutterView>>,
    flutterSurfaceViewWeakReferenceList: ArrayList<WeakReference<FlutterSurfaceView>>,
) {
    /**
     * These are plain Java fields backed by the constructor's lists, not copies, so later changes
     * to those lists show here.
     */
    @JvmField
    val flutterViewRefs: List<WeakReference<FlutterView>> = flutterViewWeakReferenceList

    @JvmField
    val flutterSurfaceViewRefs: List<WeakReference<FlutterSurfaceView>> = flutterSurfaceViewWeakReferenceList
}

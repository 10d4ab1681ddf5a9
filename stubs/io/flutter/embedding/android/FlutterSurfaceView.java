/*
 * Stand-in for Flutter's embedding surface view (io.flutter.embedding.android), which no registry
 * serves: the surface a Flutter engine draws into. There is no Flutter engine here, so it shows
 * nothing.
 */
package io.flutter.embedding.android;

import android.content.Context;
import android.view.SurfaceView;

public class FlutterSurfaceView extends SurfaceView {
    public FlutterSurfaceView(Context context) {
        super(context);
    }
}

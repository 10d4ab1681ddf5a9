/*
 * Stand-in for Flutter's old embedding view (io.flutter.view), which no registry serves: the
 * surface a Flutter engine draws into. There is no Flutter engine here, so it shows nothing.
 */
package io.flutter.view;

import android.content.Context;
import android.view.SurfaceView;

public class FlutterView extends SurfaceView {
    public FlutterView(Context context) {
        super(context);
    }
}

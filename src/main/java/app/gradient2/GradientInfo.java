/*
 * Exposes a gradient's stops and default angle in degrees to renderers.
 */
package app.gradient2;

import android.graphics.Shader;

public interface GradientInfo {
    GradientStop[] getColors();

    double getDefaultAngle();

    int tileMode = Shader.TileMode.REPEAT.ordinal();
}

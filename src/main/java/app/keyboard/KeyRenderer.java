/*
 * Declares drawLabel, the drawing hook that KeyboardLabelRenderer implements.
 */
package app.keyboard;

import android.graphics.Canvas;
import android.graphics.Paint;

public interface KeyRenderer {
    void drawLabel(int area, float scale, Canvas canvas, Paint paint, Paint paint2);
}

/*
 * When area is positive, draws a filled band from area times scale down to the canvas bottom and
 * centres the word Keyboard in it; zero or negative area draws nothing.
 */
package app.keyboard;

import android.graphics.Canvas;
import android.graphics.Paint;

public class KeyboardLabelRenderer implements KeyRenderer {
    @Override
    public final void drawLabel(int area, float scale, Canvas canvas, Paint paint, Paint textPaint) {
        if (area > 0) {
            // Example: area 400 and scale 1.5 give top 600, so on a 1000-pixel-high canvas the
            // text baseline sits at 800.
            int top = (int) (area * scale);
            try {
                canvas.drawRect(0.0f, top, canvas.getWidth(), canvas.getHeight(), paint);
                canvas.drawText("Keyboard", (canvas.getWidth() / 2) - ((int) textPaint.measureText("Keyboard")) / 2, top + ((canvas.getHeight() - top) / 2), textPaint);
            } catch (Exception e) {
                // Any drawing failure fills the whole canvas with one colour and prints the stack
                // trace.
                canvas.drawColor(-65281);
                e.printStackTrace();
            }
        }
    }
}

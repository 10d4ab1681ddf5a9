package app.keyboard;

import android.graphics.Canvas;
import android.graphics.Paint;

public class KeyboardLabelRenderer implements KeyRenderer {
    @Override
    public final void drawLabel(int i, float f, Canvas canvas, Paint paint, Paint paint2) {
        // A non-positive area draws nothing.
        if (i > 0) {
            // This is the top edge in pixels, truncated toward zero. For example, 100 * 1.5 gives
            // 150.
            int i2 = (int) (i * f);
            try {
                canvas.drawRect(0.0f, i2, canvas.getWidth(), canvas.getHeight(), paint);
                // The text is centred horizontally, with its baseline halfway down the filled
                // band.
                canvas.drawText("Keyboard", (canvas.getWidth() / 2) - ((int) paint2.measureText("Keyboard")) / 2, i2 + ((canvas.getHeight() - i2) / 2), paint2);
            } catch (Exception e) {
                // On any drawing error, the whole canvas is filled with this colour instead.
                canvas.drawColor(-65281);
                e.printStackTrace();
            }
        }
    }
}

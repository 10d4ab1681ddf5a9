/*
 * Draws one frame of a bitmap transition onto a canvas, choosing the effect from the given
 * algorithm and scaling it by the progress initialPoint over totalDuration. A single reused Paint
 * carries the alpha for each draw, and bounds, when given, offsets or scales the drawing.
 * BLIND_HORIZONTAL and MOVE take their sizes and position from the first text cookie of mtc.
 */
package transition;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.ixlevia.clipstudio.utils.transitions.TransitionAlgorithm;
import com.ixlevia.telmelix.data.MultiTextCookie;
import com.ixlevia.telmelix.data.TextCookie;

public class TransitionRenderer {
    private Paint paint;

    public TransitionRenderer() {
        paint = new Paint();
    }

    public void drawFrame(TransitionAlgorithm aTransitionAlgorithm, Bitmap bitmap, Canvas canvas, Rect bounds, long initialPoint, long totalDuration, MultiTextCookie mtc) {
        switch (aTransitionAlgorithm) {
            case BLIND_HORIZONTAL:
                paint.setAlpha(255);
                // Row height is the first cookie's height times the bitmap height, divided by 10;
                // e.g. a height of 0.5 on a 400px bitmap gives 20px rows.
                int rowHeight = (int) ((((mtc.getTextCookieList().get(0).getHeight() * bitmap.getHeight()) / (float) 10)));
                final float horizontalScaleFactor =  ((float) (initialPoint))
                                                        / ((float) totalDuration);
                // The visible part of each row starts at progress times row height; e.g. at half
                // progress with 20px rows, each strip is drawn from 10 to 20.
                final int scaledHeight = (int) (rowHeight * horizontalScaleFactor);
                final Rect rect = new Rect(0, scaledHeight, bitmap.getWidth(), rowHeight);
                if (bounds != null) {
                    canvas.save();
                    canvas.translate(bounds.left, bounds.top);
                }
                // Integer division drops any partial row at the bottom; e.g. a 410px bitmap with
                // 20px rows draws 20 strips.
                for (int i = 0; i < bitmap.getHeight() / rowHeight;i++) {
                    canvas.drawBitmap(bitmap, rect, rect, paint);
                    rect.offset(0, rowHeight);
                }
                if (bounds != null) {
                    canvas.restore();
                }
                break;
            case FADE_IN:
                // Alpha rises linearly from 0 to 255 over the duration; e.g. 500 of 1000 gives
                // 127.
                paint.setAlpha((int) (initialPoint * (255f / totalDuration)));
                if (bounds == null) {
                    canvas.drawBitmap(bitmap, 0, 0, paint);
                } else {
                    canvas.drawBitmap(bitmap, null, bounds, paint);
                }
                break;
            case FADE_OUT:
                // The reverse of FADE_IN; e.g. 500 of 1000 gives 255 - 127 = 128.
                paint.setAlpha(255 - (int) (initialPoint * (255f / totalDuration)));
                if (bounds == null) {
                    canvas.drawBitmap(bitmap, 0, 0, paint);
                } else {
                    canvas.drawBitmap(bitmap, null, bounds, paint);
                }
                break;
            case MOVE:
                int dy = 0;
                if (bounds != null) {
                    dy = bounds.top;
                }
                int dx = 0;
                // A cookie centered past half the width moves right by 1.1 times cx times the
                // bitmap width; otherwise it moves left by 1.1 times (cx plus width) times the
                // bitmap width.
                if (mtc.getTextCookieList().get(0).getCx() > 0.5) {
                     dx = (int) ((mtc.getTextCookieList().get(0).getCx()) * bitmap.getWidth() * (1.1f));
                } else {
                     dx = -(int) (((mtc.getTextCookieList().get(0).getCx()) + (mtc.getTextCookieList().get(0).getWidth())) * bitmap.getWidth() * (1.1f));
                }
                paint.setAlpha(255);
                // The offset scales with progress and is undone right after the draw, so later
                // drawing on the canvas is not shifted.
                canvas.translate((dx * (((float) initialPoint) / totalDuration)), (dy));
                canvas.drawBitmap(bitmap, 0, 0, paint);
                canvas.translate(-(dx * (((float) initialPoint) / totalDuration)), (-dy));
                break;
            case NONE:
                break;
        }
    }
}

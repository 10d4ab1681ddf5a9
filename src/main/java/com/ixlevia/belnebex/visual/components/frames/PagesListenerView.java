/*
 * Draws a horizontally centered row of page dots, using the t_on bitmap for currentPage and t_off
 * for every other index.
 */
package com.ixlevia.belnebex.visual.components.frames;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.utils.BitmapLoader;
import com.ixlevia.telmelix.utils.DrawableUtils;

public class PagesListenerView extends View{
    private int pageCount;
    private int currentPage = 0;
    private Context context;
    private int dotWidth;
    
    public PagesListenerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The t_off width sets both the dot size and the spacing, so both bitmaps are assumed to
        // share it.
        dotWidth = DrawableUtils.getDrawableWidth(context.getResources(), R.drawable.t_off);
    }
    
    private int getStartX() {
        // The cast requires an Activity context, and centering uses the full display width rather
        // than this view's width.
        int width = ((Activity)context).getWindowManager().getDefaultDisplay().getWidth();
        // Each dot takes dotWidth plus a gap of dotWidth/4, and the row has no trailing gap. With
        // width 1080, dotWidth 40 and 3 pages, the pitch is 50 and the row is 150-10=140 wide, so
        // startX is 540-70=470.
        int startX = (width/2) - ((dotWidth + dotWidth/4) * pageCount - dotWidth/4)/2;
        return startX;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        // The dot tops are placed so that the centre of the row sits frame_element_margin above
        // the view's vertical middle.
        float y = getHeight()/2.0f - getResources().getDimensionPixelSize(R.dimen.frame_element_margin) - dotWidth/2; 
        for (int i = 0; i < pageCount; ++i) {
            int startX = getStartX();
            int x = startX + (dotWidth + dotWidth/4) * i;
            if (i == currentPage) {
                canvas.drawBitmap(BitmapLoader.load(context.getResources(), R.drawable.t_on), x, y, null);
            } else {
                canvas.drawBitmap(BitmapLoader.load(context.getResources(), R.drawable.t_off), x, y, null);
            }
        }
        super.onDraw(canvas);
    }
    
    /**
     * Only stores the index; the new page shows on the next draw pass.
     */
    public void setCurrentPage(int page) {
        currentPage = page;
    }
}

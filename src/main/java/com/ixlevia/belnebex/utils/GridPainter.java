/*
 * Draws a two-tone grid overlay over a rectangle. The bounds, cell sizes and row and column counts
 * are static, so every instance draws the same grid. The mode read from the "DISPLAY_GRID"
 * preference controls visibility. In mode 2 the grid stays visible. In mode 1 showGrid and
 * hideGrid toggle it and redraw the view held in instance. setGridBounds must run before a visible
 * grid is drawn, because rows and columns start at 0 and then no inner lines are drawn.
 */
package com.ixlevia.belnebex.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ixlevia.telmelix.core.PSApplication;

public class GridPainter extends View {
	private static int rows, columns;
	
	public static float top, left, bottom, right, width, height, cellWidth, cellHeight;

	private static float cellSize;
	
	private static int mode;
	
	public static boolean gridVisible;
	
	public static GridPainter instance;
	
	private static Paint paint = new Paint();

	static {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1.0f);
	}

    public static void loadGridState() {
        // Mode 2 shows the grid permanently; any other mode starts hidden, and only mode 1 lets
        // showGrid turn it on later.
        mode = PSApplication.getInstance().getPreferences().getInt("DISPLAY_GRID");
        if (mode == 2)
		{
            gridVisible = true;
        } else {
            gridVisible = false;
        }
    }

	public GridPainter(Context context, AttributeSet attrs) 
	{
		super(context, attrs);

        loadGridState();
	}

	public GridPainter(Context context) 
	{
		super(context);

        loadGridState();
	}
	
	@Override
	protected void onDraw(Canvas canvas) 
	{
		
		if(gridVisible)
		{
			float currX = left;
			float currY = top;
			
			// each grid line is a black line with a translucent white line next to it
			for(int i = 0; i < columns; ++i)
			{
				paint.setColor(Color.BLACK);
				canvas.drawLine(currX + i * cellWidth , currY, currX + i * cellWidth, bottom, paint);
				paint.setARGB(150, 255, 255, 255);
				canvas.drawLine(currX + i * cellWidth + 1, currY, currX + i * cellWidth + 1, bottom, paint);				
			}
			
			for(int i = 0; i < rows; ++i)
			{
				paint.setColor(Color.BLACK);
				canvas.drawLine(currX, currY + i * cellHeight, right, currY + i * cellHeight, paint);
				paint.setARGB(150, 255, 255, 255);
				canvas.drawLine(currX, currY + i * cellHeight + 1, right, currY + i * cellHeight + 1, paint);				
			}
			
			paint.setColor(Color.BLACK);
			canvas.drawLine(right, top, right, bottom, paint);
			canvas.drawLine(left, bottom, right, bottom, paint);
			
			// The white closing lines sit 1 px inside the right and bottom edges, where the inner
			// lines sit 1 px after theirs, so they stay inside the bounds.
			paint.setARGB(150, 255, 255, 255);
			canvas.drawLine(right - 1, top, right - 1, bottom, paint);
			canvas.drawLine(left, bottom - 1, right, bottom - 1, paint);
		}
		
	}

    public static void setGridBounds(RectF bounds) {
    }
	public static void setGridBounds(float left, float top, float right, float bottom)
	{
		GridPainter.left = left;
		GridPainter.top = top;
		GridPainter.right = right;
		GridPainter.bottom = bottom;
		
		GridPainter.width = right - left;
		GridPainter.height = bottom - top;		
		// Cells are first sized at one seventh of each side, and the smaller of the two sets a
		// square-ish cell. Example: 700x350 gives 100 and 50, so cellSize is 50, columns 14 and
		// rows 7, and the final cellWidth and cellHeight are both 50.
		cellWidth = width / 7;
		cellHeight = height / 7;
		
		if(cellWidth < cellHeight)
			cellSize = cellWidth;
		else
			cellSize = cellHeight;
		
		columns = (int)(width / cellSize);
		rows = (int)(height / cellSize);
		
		// Recomputing from the whole-number counts makes the cells fill the bounds exactly, with
		// no partial cell at the right or bottom.
		cellWidth = width / columns;
		cellHeight = height / rows;
	}	
	
	public static void showGrid()
	{
		// In mode 2 the grid is already shown and in other modes it stays hidden, so only mode 1
		// changes anything here.
		if(mode == 1)
		{
			gridVisible = true;

            if (instance != null) {
		        instance.invalidate();
            }
		}
	}
	
	public static void hideGrid()
	{
		if(mode == 1)
		{
			gridVisible = false;

            if (instance != null) {
                instance.invalidate();
            }
        }
	}
}

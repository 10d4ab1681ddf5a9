/*
 * Shows the photos of an ImageSource as a square-cell grid of thumbnails, each with a close button
 * on its top-right corner; a tap on a close button reports that photo as deselected, and a long
 * press lets the user drag a cell to a new grid slot. The constructor calls addPhoto for every
 * source index. cells, imageIds and closeButtons are kept in grid order, while sourceCells stays
 * in source order so a cell can be mapped back to its photoSource path. invalidateLayout clears
 * the column and row offsets and requests layout. onMeasure then rebuilds them and calls
 * layoutChildren, which re-adds every view. Touch moves and releases drive the drag only while a
 * long press has set dragView.
 */
package com.ixlevia.multiselection.components;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.PSApplication;
import com.ixlevia.telmelix.data.PhotoPath;
import com.ixlevia.telmelix.utils.ExifUtils;

import java.util.ArrayList;

@SuppressLint("ViewConstructor")
public class SelectedPhotosLayout extends RelativeLayout {

    private ImageSelectionProvider listener;
    private int imageMarginX = 0;
    private int imageMarginY = 0;
    /**
     * Columns per row, set once by the static block below and shared by every instance and by
     * computeImageWidth.
     */
    public static int columnCount = 2;
    private ArrayList<View> cells;
    // The cells in photoSource order; cells itself follows the drags.
    private ArrayList<View> sourceCells;
    private ImageView tempImage;
    private ArrayList<ImageView> closeButtons;
    private Bitmap closeBitmap;
    private int screenWidth;
    private int imageWidth;
    private boolean canMove;
    private ImageSource photoSource;
    private ArrayList<Integer> imageIds;
    private boolean needsLayout;
    /**
     * Read once when the class loads, so a later change in the application's compact setting is
     * not seen here.
     */
    public static boolean compactMode = PSApplication.isCompactMode();
    private int amountColumn;
    /**
     * Left offsets of each column and top offsets of each row, in pixels. onMeasure and
     * layoutChildren refill them after each invalidateLayout.
     */
    private ArrayList<Integer> columnStarts;
    private ArrayList<Integer> rowStarts;
    private View dragView;
    private View dropTargetView;
    private View targetView;

    static {
        // Large screens get 3 columns, or 2 in compact mode; extra-large screens get 4; any other
        // screen keeps the default of 2.
        if (PSApplication.isLargeScreen()) {
            columnCount = compactMode ? 2 : 3;
        } else if (PSApplication.isExtraLargeScreen()) {
            columnCount = 4;
        }
    }

    protected SelectedPhotosLayout(Context context, ImageSource photoSource) {
        super(context);
        this.photoSource = photoSource;
        cells = new ArrayList<>();
        sourceCells = new ArrayList<>();
        closeButtons = new ArrayList<>();
        imageIds = new ArrayList<>();
        columnStarts = new ArrayList<>();
        rowStarts = new ArrayList<>();
        closeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_close);
        // Runs before screenWidth and imageWidth are set, which only works because nothing is
        // placed until onMeasure.
        for (int i = 0; i < photoSource.getCount(); i++) {
            addPhoto(i);
        }
        screenWidth = PSApplication.getScreenSize((Activity) getContext())[0];
        imageWidth = computeImageWidth((Activity) getContext());
        needsLayout = true;

        if (compactMode) {
            setImageMarginX(1);
            setImageMarginY(1);
        } else {
            // Spreads the width left over by the cells into columnCount + 1 equal gaps. For
            // example, a 1080 px screen with three 300 px cells gives (1080 - 900) / 4 = 45 px.
            setImageMarginX((screenWidth - imageWidth * columnCount) / (columnCount + 1));
            setImageMarginY((screenWidth - imageWidth * columnCount) / (columnCount + 1));
        }
        setAmountColumn(columnCount);

        dragView = null;
        dropTargetView = null;
    }

    View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            // A lone cell cannot be reordered, so the long press is not consumed.
            if (cells.size() > 1) {
                dragView = (ImageView) view; // Set the view to drag
                // Removing and re-adding the view makes it the last child, so it is drawn above
                // the other cells while it is dragged.
                removeView(view);
                addView(dragView);
                return true;
            } else {
                return false;
            }
        }
    };

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The button sits on the cell at its own index; that cell's place in sourceCells is
            // its photoSource index.
            int position = sourceCells.indexOf(cells.get(closeButtons.indexOf((ImageView) view)));
            if (listener != null) {
                listener.onImageDeselected(photoSource.getPath(position));
            }
            rowStarts.clear();
            rowStarts.add(0, getImageMarginY());
            invalidateLayout();
        }
    };

    private void updateDragPosition(int newX, int newY) {
        if (dragView != null) {
            // Keeps the dragged cell's centre at least half a cell plus a margin away from the
            // left and right edges, and its top edge below the top margin. The bottom edge is not
            // checked.
            if (newX + dragView.getWidth() / 2 + getImageMarginX() > getWidth()) {
                newX = getWidth() - dragView.getWidth() / 2 - getImageMarginX();
            }
            if (newX - dragView.getWidth() / 2 - getImageMarginX() < 0) {
                newX = dragView.getWidth() / 2 + getImageMarginX();
            }
            if (newY - dragView.getHeight() / 2 - getImageMarginY() < 0) {
                newY = dragView.getHeight() / 2 + getImageMarginY();
            }
            // Stops a scrolling parent from taking over the gesture while a cell is dragged;
            // dropDragView allows it again.
            getParent().requestDisallowInterceptTouchEvent(true);
            placeView(dragView, newX - dragView.getWidth() / 2, newY - dragView.getHeight() / 2);

            targetView = cells.get(findCellIndex(newX, newY));
            // A newly hovered cell is shifted up and left by a fifth of its size to mark it, and
            // the previous target is shifted back by the same amount.
            if ((targetView != dropTargetView) & (targetView != dragView)) {
                if (dropTargetView != null) {
                    placeView(dropTargetView, dropTargetView.getLeft() + dropTargetView.getWidth() / 5, dropTargetView.getTop() + dropTargetView.getHeight() / 5);
                }
                dropTargetView = targetView;
                placeView(dropTargetView, dropTargetView.getLeft() - dropTargetView.getWidth() / 5, dropTargetView.getTop() - dropTargetView.getHeight() / 5);
            }
        }
    }

    private void dropDragView(int posX, int posY) {
        if (dragView != null) {
            int viewId = imageIds.get(cells.indexOf(dragView));
            // The drag view's entries are taken out of all three grid-ordered lists at the same
            // index, so the lists stay aligned after it is reinserted.
            imageIds.remove(cells.indexOf(dragView));
            ImageView closeButton = closeButtons.remove(cells.indexOf(dragView));
            cells.remove(dragView);

            // The drop slot is computed after the drag view has been removed, so it indexes the
            // shortened list.
            cells.add(findCellIndex(posX, posY), dragView);
            imageIds.add(cells.indexOf(dragView), viewId);
            closeButtons.add(cells.indexOf(dragView), closeButton);

            // layoutChildren appends row offsets as it goes, so they are reset to just the first
            // row. The column offsets are still valid and are kept.
            rowStarts.clear();
            rowStarts.add(0, getImageMarginY());
            layoutChildren();

            dragView = null;
            dropTargetView = null;
            targetView = null;

            getParent().requestDisallowInterceptTouchEvent(false);
        }
    }

    class RotatingImageView extends ImageView {
        /**
         * Angle in degrees applied around the view's centre when it is drawn.
         */
        private float rotationAngle;
        private Paint paint;

        public RotatingImageView(Context context) {
            super(context);
            setScaleType(ScaleType.CENTER_CROP);
            paint = new Paint();
            paint.setColor(context.getResources().getColor(R.color.red_shadow));
            paint.setStrokeWidth(context.getResources().getDimension(R.dimen.pref_photo_multiselection_image_border));
        }

        public void setRotationAngle(float rotationAngle) {
            this.rotationAngle = rotationAngle;
            invalidate();
        }

        @Override
        public void onDraw(Canvas canvas) {
            canvas.save();
            // Shifting right by 1 halves the size, so the canvas turns around the centre of the
            // view.
            canvas.rotate(rotationAngle, getWidth() >> 1, getHeight() >> 1);
            super.onDraw(canvas);
            canvas.restore();
        }
    }

    public static int computeImageWidth(Activity activity) {
        int minus = 0;
        if (compactMode) {
            minus = 3;
        } else {
            minus = 1;
        }
        // Available width is the display width minus padding on both sides, split over the columns
        // and divided by 3 in compact mode. For example, 1080 px with 40 px padding and 2 columns
        // gives 500 px, or 166 px in compact mode.
        return (activity.getResources().getDisplayMetrics().widthPixels - activity.getResources().getDimensionPixelSize(R.dimen.preference_padding) * 2) / columnCount / minus;
    }

    private int sumOffsets(int previousOffset, int margin, int cellWidth) {
        return previousOffset + margin + cellWidth;
    }

    private void layoutChildren() {
        // Every child is removed and added again in grid order, so the child order always matches
        // cells.
        removeAllViews();

        int columnIndex = 0;
        int rowIndex = 0;
        for (int i = 0; i < cells.size(); i++) {
            // Needs columnStarts filled and rowStarts holding at least the first row; onMeasure
            // and the drop and close handlers provide this.
            placeView(cells.get(i), columnStarts.get(columnIndex), rowStarts.get(rowIndex));
            RotatingImageView rotatingImageView = (RotatingImageView) cells.get(i);
            // The grid cell is mapped to its source index through sourceCells. The path at that
            // index gives the EXIF rotation that straightens the thumbnail.
            rotatingImageView.setRotationAngle(ExifUtils.getRotationDegrees(PhotoPath.create(photoSource.getPath(sourceCells.indexOf(cells.get(i))))));
            addView(rotatingImageView);
            if (canMove) {
                cells.get(i).setOnLongClickListener(longClickListener);
            }

            placeCloseButton(closeButtons.get(i), cells.get(i), columnStarts.get(columnIndex), rowStarts.get(rowIndex));
            addView(closeButtons.get(i));
            closeButtons.get(i).setOnClickListener(clickListener);
            // When the last column is reached, the next row starts one margin plus one cell height
            // lower. For example, with 45 px margins and 300 px cells, rows start at 45, 390, 735.
            if (columnIndex == columnStarts.size() - 1) {
                rowStarts.add(sumOffsets(rowStarts.get(rowIndex), getImageMarginY(), imageWidth));
                rowIndex++;
                columnIndex = 0;
            } else {
                columnIndex++;
            }
        }
    }

    private void placeCloseButton(ImageView closeButton, View cell, int x, int y) {
        RelativeLayout.LayoutParams lp = (LayoutParams) closeButton.getLayoutParams();
        if (lp == null) {
            lp = new LayoutParams(0, 0);
        }
        // The button is a third of the cell's size, placed flush with the cell's top-right corner.
        // For example, a 300 px cell gets a 100 px button at x + 200.
        lp.width = getImageWidh() / 3;
        lp.height = getImageWidh() / 3;
        lp.setMargins(x + getImageWidh() * 2 / 3, y, 0, 0);
        closeButton.setLayoutParams(lp);
    }

    // Maps a touch position to the index of the grid cell under it.
    private Integer findCellIndex(int posX, int posY) {
        int column = 0;
        int row = 0;

        // Takes the last column whose left edge lies before the touch. With starts 45, 390, 735, x
        // = 400 gives column 1, and x left of 45 falls into column 0.
        for (int i = 0; i < columnStarts.size(); i++) {
            if (columnStarts.get(i) < posX) {
                column = i;
            }
        }

        // Each row after the first whose top lies above the touch adds one row's worth of cells.
        // With rows at 45 and 390, y = 400 adds amountColumn; 3 columns plus column 1 gives index
        // 4.
        for (int i = 1; i < rowStarts.size(); i++) {
            if (rowStarts.get(i) < posY) {
                row += getAmountColumn();
            }
        }
        int result = column + row;
        // Touches past the last filled slot map to the last cell.
        if (result >= cells.size()) {
            return cells.size() - 1;
        } else {
            return result;
        }
    }

    private void placeView(View cell, int x, int y) {
        RelativeLayout.LayoutParams lp = (LayoutParams) cell.getLayoutParams();
        if (lp == null) {
            lp = new LayoutParams(0, 0);
        }
        lp.width = getImageWidh();
        lp.height = getImageWidh();
        lp.setMargins(x, y, 0, 0);
        cell.setLayoutParams(lp);
    }

    public int getAmountColumn() {
        return amountColumn;
    }

    protected int getCountOfIterms() {
        return imageIds.size();
    }

    public int getImageMarginX() {
        return imageMarginX;
    }

    public int getImageMarginY() {
        return imageMarginY;
    }

    public int getImageWidh() {
        return imageWidth;
    }

    public void addPhoto(int newPosition) {

        // The id stored for a photo is its section from the source, and that id is then used to
        // fetch its thumbnail.
        imageIds.add(newPosition, photoSource.getSectionOf(newPosition));

        tempImage = new RotatingImageView(getContext());
        tempImage.setImageBitmap(photoSource.getThumbnail(imageIds.get(newPosition)));
        // The cell is appended at the end of cells, while sourceCells and closeButtons get the new
        // entry at newPosition.
        cells.add(tempImage);
        sourceCells.add(newPosition, tempImage);

        tempImage = new ImageView(getContext());
        tempImage.setImageBitmap(closeBitmap);
        closeButtons.add(newPosition, tempImage);
        tempImage = null;

        invalidateLayout();
    }

    public void releaseResources() {
        removeAllViews();
        closeBitmap = null;
    }

    public void invalidateLayout() {
        // The offsets are cleared here and rebuilt in the next onMeasure pass, which needsLayout
        // lets run only once per invalidation.
        needsLayout = true;
        columnStarts.clear();
        rowStarts.clear();
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (needsLayout) {
            // Column left edges start at one margin and then advance by margin plus cell width per
            // column.
            columnStarts.add(0, getImageMarginX());
            for (int columnIndex = 1; columnIndex < amountColumn; columnIndex++) {
                columnStarts.add(columnIndex, sumOffsets(columnStarts.get(columnIndex - 1), getImageMarginX(), imageWidth));
            }

            rowStarts.add(0, getImageMarginY());

            layoutChildren();
            needsLayout = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {

            case MotionEvent.ACTION_MOVE:
                int newX = (int) event.getX();
                int newY = (int) event.getY();
                updateDragPosition(newX, newY);
                break;

            case MotionEvent.ACTION_UP:
                int droppedX = (int) event.getX();
                int droppedY = (int) event.getY();

                dropDragView(droppedX, droppedY);
                break;
            default:
                break;
        }
        // Always consumes the event so the later moves and the release of the gesture reach this
        // view. They have an effect only while a drag is active.
        return true;
    }

    public void removePhoto(String path) {
        int position = photoSource.indexOf(path);
        // Paths unknown to the source are ignored. The three lists are indexed by grid position.
        if (position == -1) {
            return;
        }
        position = cells.indexOf(sourceCells.remove(position));
        imageIds.remove(position);
        cells.remove(position);
        closeButtons.remove(position);
        invalidateLayout();
    }

    public void setAmountColumn(int amountColumn) {
        this.amountColumn = amountColumn;
    }

    public void setCanMove(boolean canMove) {
        this.canMove = canMove;
    }

    public void setImageMarginX(int imageMargin) {
        this.imageMarginX = imageMargin;
    }

    public void setImageMarginY(int imageMargin) {
        this.imageMarginY = imageMargin;
    }

    public void setListener(ImageSelectionProvider listener) {
        this.listener = listener;
    }
}

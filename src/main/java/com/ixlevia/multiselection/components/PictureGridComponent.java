package com.ixlevia.multiselection.components;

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
import com.ixlevia.telmelix.utils.ImageSizeReader;

import java.util.ArrayList;

/**
 * Component to display pictures in a grid. Ability to reorder pictures and delete pictures.
 */
public class PictureGridComponent extends RelativeLayout {
    private BitmapLoader bitmapLoader;
    private int imageMarginY, imageMarginX;
    private int imageSize;
    private ArrayList<View> views;
    /**
     * the views in loader order; views itself follows the drags
     */
    private ArrayList<View> loaderViews;
    private ArrayList<Integer> imageIds;
    private ArrayList<ImageView> closeViews;
    private ImageView tempView;
    private Bitmap closeBitmap;
    private int screenWidth;
    /**
     * Whether or not the views need to be laid out
     */
    private boolean needsLayout;
    /**
     * list containing x coordinates of all columns
     */
    private ArrayList<Integer> columnOffsetsX;
    /**
     * list containing y coordinates of all rows
     */
    private ArrayList<Integer> rowOffsetsY;
    /**
     * instance of the dragged view
     */
    private View draggedView;
    /**
     * instance of the view that is currently highlighted under the dragged view
     */
    private View highlightedView;
    /**
     * instance of the view under the current drag position
     */
    private View targetView;
    private int amountColumn;
    /**
     * Read once when the class loads; columnCount and calculateImageSize both depend on it.
     */
    public static boolean isCompact = PSApplication.isCompactMode();
    /**
     * Medium screens get 2 columns in compact mode and 3 otherwise, large screens 4, all others 2.
     */
    public static int columnCount = PSApplication.isMediumScreen() ? (isCompact ? 2 : 3) :(PSApplication.isLargeScreen() ? 4 : 2);

    /**
     * Checks whether row with given y coordinate contains column with given x coordinate, and return
     * maximum possible position of the image on that point
     * @param x x-coordinate on screen
     * @param y y-coordinate on screen
     * @return maximum possible position
     */
    private Integer getPositionAt(int x, int y) {
        // Column part: the last column whose left edge lies left of x, e.g. offsets 15, 370, 725
        // and x = 400 give column 1.
        int amount = 0;
        for (int i = 0; i < columnOffsetsX.size(); i++) {
            if (columnOffsetsX.get(i) < x) {
                amount = i;
            }
        }
        // Row 0 adds nothing, so counting starts at 1; every further row whose top lies above y
        // adds a full row of positions.
        for (int i = 1; i < rowOffsetsY.size(); i++) {
            if ((rowOffsetsY.get(i) < y)) {
                amount += getAmountColumn();
            }
        }
        // a position past the last image falls onto the last added view
        if (amount >= views.size()) {
            // With no views this yields -1.
            amount = views.size() - 1;
        }
         return amount;
    }

    /**
     * Default constructor
     * @param context context
     * @param bitmapLoaderInterface implementation of {@link com.ixlevia.multiselection.components.BitmapLoader}
     * interface to load bitmaps to component
     */
    protected PictureGridComponent(Context context, BitmapLoader bitmapLoaderInterface) {
        super(context);
        bitmapLoader = bitmapLoaderInterface;
        views = new ArrayList<View>();
        loaderViews = new ArrayList<View>();
        closeViews = new ArrayList<ImageView>();
        imageIds = new ArrayList<Integer>();
        columnOffsetsX = new ArrayList<Integer>();
        rowOffsetsY = new ArrayList<Integer>();
        closeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_close);
        // Each loader index becomes one cell, in loader order, so imageIds, views and closeViews
        // stay aligned.
        for (int i = 0; i < bitmapLoaderInterface.getCount(); i++) {
            addImage(i);
        }
        screenWidth = PSApplication.getScreenSize((Activity) getContext())[0];
        imageSize = calculateImageSize((Activity) getContext());
        needsLayout = true;
        if (isCompact) {
            setImageMarginX(1);
            setImageMarginY(1);
        } else {
            // Leftover width is split into columnCount + 1 equal gaps, one before each column and
            // one after the last: width 1080, size 340 and 3 columns give (1080 - 1020) / 4 = 15.
            setImageMarginX((screenWidth - imageSize*columnCount) / (columnCount+1));
            setImageMarginY((screenWidth - imageSize*columnCount) / (columnCount+1));
        }

        setAmountColumn(columnCount);

        draggedView = null;
        highlightedView = null;

    }

    /**
     * Layout the images in a grid.
     * 
     * @see android.widget.RelativeLayout#onMeasure(int, int)
     *
     * @param widthMeasureSpec the spec for measuring the width of the component
     * @param heightMeasureSpec the spec for measuring the height of the component
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (this.needsLayout) {
            // Offsets are rebuilt only after invalidateLayout has cleared the lists; column i
            // starts at margin + i * (margin + imageSize), e.g. 15, 370, 725.
            columnOffsetsX.add(0, getImageMarginX());
            for (int i = 1; i < amountColumn; i++) {
                columnOffsetsX.add(i, computeCoordinate(columnOffsetsX.get(i - 1), getImageMarginX(), imageSize));
            }
            // Only the first row is seeded here; layoutItems appends a row offset each time a row
            // fills.
            rowOffsetsY.add(0, getImageMarginY());
            // trigger the layout...
            layoutItems();
            this.needsLayout = false;
        }
    }

    private void positionCloseButton(ImageView imageViewTop, View viewBottom, int left, int top) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageViewTop.getLayoutParams();
        if (layoutParams == null){
            layoutParams = new RelativeLayout.LayoutParams(0, 0);
        }
        // The close button is a square a third of the image size in the image's top-right corner:
        // size 300 gives 100 x 100 at left + 200.
        layoutParams.width = getImageSize()/3;
        layoutParams.height = getImageSize()/3;
        layoutParams.setMargins(getImageSize()*2/3 + left, top, 0, 0);
        imageViewTop.setLayoutParams(layoutParams);
    }
    /**
     * Figure out the position of the items...
     */
    private void layoutItems() {
        // All children are dropped and re-added in list order, each image followed by its close
        // button so the button draws above it. rowOffsetsY must hold only the first row on entry,
        // since rows are appended below.
        removeAllViews();
        int posX = 0;
        int posY = 0;

        for (int i = 0; i < views.size(); i++) {

            setViewPosition(views.get(i), columnOffsetsX.get(posX), rowOffsetsY.get(posY));
            RotatingImageView view = (RotatingImageView)views.get(i);
            view.setRotationAngle(ImageSizeReader.getRotationAngle(bitmapLoader.getPath(loaderViews.indexOf(views.get(i)))));
            addView(view);
            // canMove is read on each pass, so a change takes effect at the next layout; listeners
            // already set are not removed.
            if (canMove)
                views.get(i).setOnLongClickListener(longClickListener);

            positionCloseButton(closeViews.get(i), views.get(i), columnOffsetsX.get(posX), rowOffsetsY.get(posY));
            addView(closeViews.get(i));
            closeViews.get(i).setOnClickListener(clickListener);

            if (posX == columnOffsetsX.size() - 1) {
                // restart colum position and increase row count by one
                posX = 0;
                // When the last column is filled, the next row starts one margin plus one image
                // size lower; a full last row also appends one offset no view uses.
                rowOffsetsY.add(computeCoordinate(rowOffsetsY.get(posY), getImageMarginY(), imageSize));
                posY++;
            } else {
                // increase column count by one
                posX++;
            }
        }
    }

    /**
     * Sets the position of a view on the component
     *
     * @param view The {@link View} to layout
     * @param left The left x-coordinate the item must be placed
     * @param top The top y-coordinate the item must be placed
     */
    private void setViewPosition(View view, int left, int top) {
        RelativeLayout.LayoutParams layoutParams = 
        	(RelativeLayout.LayoutParams) view.getLayoutParams();
        if (layoutParams == null){
            layoutParams = new RelativeLayout.LayoutParams(0, 0);
        }
        // Every image is a square of imageSize, placed by its top-left margins.
        layoutParams.width = getImageSize();
        layoutParams.height = getImageSize();
        layoutParams.setMargins(left, top, 0, 0);
        view.setLayoutParams(layoutParams);
    }
    
    // -- Touch Helpers

    /**
     * 
     * @see android.view.View#onTouchEvent(android.view.MotionEvent)
     *
     * @param event the current motion event
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                onDrop((int)event.getX(), (int)event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                onDrag((int)event.getX() , (int)event.getY());
                break;
            default:
                break;
        }

        // Always consumes the event so MOVE and UP keep arriving during a drag.
        return true;
    }

    /**
     * Handles a drop event of the dragged element
     *
     * @param x The x-coordinate of the drop event
     * @param y The y-coordinate of the drop event
     */
    private void onDrop(int x, int y) {
        if (draggedView != null) {
            // imageIds is kept parallel to views: the id is taken from the old index before the
            // view is removed, then reinserted at the view's new index.
            int k = imageIds.get(views.indexOf(draggedView));
            imageIds.remove(views.indexOf(draggedView));
            ImageView closeView = closeViews.remove(views.indexOf(draggedView));
            views.remove(draggedView);
            // The target index is computed against the list without the dragged view.
            views.add(getPositionAt(x, y), draggedView);
            imageIds.add(views.indexOf(draggedView),k);
            closeViews.add(views.indexOf(draggedView), closeView);
            // layoutItems appends row offsets, so they are reset to the first row before relayout.
            rowOffsetsY.clear();
            rowOffsetsY.add(0, getImageMarginY());
            layoutItems();
            draggedView = null;
            highlightedView = null;
            targetView = null;
            // Hands touch events back to the parent once the drag ends.
            getParent().requestDisallowInterceptTouchEvent(false);
        }
    }

    /**
     * Handles a drag event of the target layout
     *
     * @param x The x-coordinate of the drag event
     * @param y The y-coordinate of the drag event
     */
    private void onDrag(int x, int y) {
        if (draggedView != null) {
            // shift image only if it is not moved outside the canvas
            if ((draggedView.getWidth() / 2 + x + getImageMarginX()) > getWidth()) {
                x = getWidth() - draggedView.getWidth() / 2 - getImageMarginX();
            }
            if ((x - draggedView.getWidth() / 2 - getImageMarginX()) < 0) {
                x = draggedView.getWidth() / 2 + getImageMarginX();
            }
            if ((y - draggedView.getHeight() / 2 - getImageMarginY()) < 0) {
                y = draggedView.getHeight() / 2 + getImageMarginY();
            };

            // Keeps the parent from taking over the gesture, e.g. for scrolling, while dragging.
            getParent().requestDisallowInterceptTouchEvent(true);

            // Centres the dragged image under the touch point.
            setViewPosition(draggedView, x - draggedView.getWidth() / 2,
                    y - draggedView.getHeight() / 2);

            targetView = views.get(getPositionAt(x, y));

            // Only one view is highlighted at a time: the previous one moves back by the fifth it
            // was shifted, then the new target moves up and left by a fifth of its size, e.g. 60
            // px for a 300 px image.
            if (draggedView != targetView & 
                    highlightedView != targetView) {
                // Restore previous highlighted view to original
                if (highlightedView != null) {
                    setViewPosition(highlightedView, highlightedView.getLeft() + highlightedView.getWidth()/5,
                            highlightedView.getTop() + highlightedView.getHeight()/5);
                }
                highlightedView = targetView;
                setViewPosition(highlightedView, highlightedView.getLeft() - highlightedView.getWidth()/5,
                        highlightedView.getTop() - highlightedView.getHeight()/5);
            }
        }
    }
    /**
     * Simple offset calculation method, that return position of the next image after adding the margin
     * and the image size to the last coordinate
     * @param lastImageCoordinate coordinate of the last image on the row of columns
     * @param imageMargin margin between every image
     * @param dimensionImage size of image on axises
     * @return position of next image on the respective axis
     */
    private int computeCoordinate(final int lastImageCoordinate,final int imageMargin, final int dimensionImage) {
        int calculatedCoordinate;
        calculatedCoordinate = lastImageCoordinate + imageMargin + dimensionImage;
        return calculatedCoordinate;
    }

    /**
     * Gets amount of columns
     * @return amount of columns
     */
    public int getAmountColumn() {
        return amountColumn;
    }

    /**
     * Sets amountColumn
     * @param amountColumn amount of image columns
     */
    public void setAmountColumn(int amountColumn) {
        this.amountColumn = amountColumn;
    }

    /**
     * getter
     *
     * @return The vertical gap between images
     */
    public int getImageMarginY() {
        return imageMarginY;
    }

    /**
     * setter
     *
     * @param imageGap The vertical gap between images
     */
    public void setImageMarginY(final int imageGap) {
        this.imageMarginY = imageGap;
    }

    /**
     * getter
     *
     * @return The horizontal gap between images
     */
    public int getImageMarginX() {
        return imageMarginX;
    }

    /**
     * setter
     *
     * @param imageGap The horizontal gap between images
     */
    public void setImageMarginX(final int imageGap) {
        this.imageMarginX = imageGap;
    }

    /**
     * getter
     *
     * @return The current image size
     */
    public int getImageSize() {
    	return imageSize;
    }

    /**
     * getter
     *
     * @return The current image quantity
     */
    protected int getImageCount() {
        return imageIds.size();
    }

    /**
     * Adds an {@link SelectionListener} to the component
     *
     * @param listener {@link SelectionListener} to attach to the component
     */
    private SelectionListener listener;
    public void setListener(final SelectionListener listener) {
        this.listener = listener;
    }

    public void addImage(int index) {
        // The bitmap is looked up by image id, not by index; each image gets its own close button
        // at the same index.
        imageIds.add(index, bitmapLoader.getImageId(index));
        tempView = new RotatingImageView(getContext());
        tempView.setImageBitmap(bitmapLoader.getBitmap(imageIds.get(index)));
        views.add(tempView);
        loaderViews.add(index, tempView);
        tempView = new ImageView(getContext());
        tempView.setImageBitmap(closeBitmap);
        closeViews.add(index, tempView);
        tempView = null;
        invalidateLayout();
    }

    public void removeImage(String path) {
        int index = bitmapLoader.indexOf(path);
        // -1 means the loader does not know the path, and nothing changes.
        if (index != -1) {
            index = views.indexOf(loaderViews.remove(index));
            imageIds.remove(index);
            views.remove(index);
            closeViews.remove(index);
            invalidateLayout();
        }
    }

    public void invalidateLayout() {
        this.needsLayout = true;
        columnOffsetsX.clear();
        rowOffsetsY.clear();
        // Offsets are rebuilt on the measure pass that requestLayout schedules.
        requestLayout();
    }

    public static int calculateImageSize(Activity activity) {
        // In compact mode cells are a further three times smaller: width 1080, margin 20 and 2
        // columns give 1040 / 2 / 3 = 173.
        int displayGuarantee = isCompact ? 3:1;
        return (activity.getResources().getDisplayMetrics().widthPixels -
               activity.getResources().getDimensionPixelSize(R.dimen.selection_photo_horizontal_marging)*2)/columnCount/displayGuarantee;
    }

    /**
     * OnLongClickListener of the image
     */
    OnLongClickListener longClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            boolean returnVal = false;
            // Preventing a moving of a single image in a view, so long click for single view will not work
            if (views.size() > 1) {
                draggedView = (ImageView) view;
                // Removing and re-adding makes the dragged view the last child, so it draws above
                // the others while moving.
                removeView(view);
                addView(draggedView);
                returnVal = true;
            }
            return returnVal;
        }
    };

    /**
     * OnClickListener of the image
     */
    OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            int index = loaderViews.indexOf(views.get(closeViews.indexOf((ImageView) view)));
            if (listener != null) {
                listener.onRemove(bitmapLoader.getPath(index));
            }
            rowOffsetsY.clear();
            rowOffsetsY.add(0, getImageMarginY());
            // Relayout is requested even when no listener is set.
            invalidateLayout();
        }
    };

    public void release() {
        // Frees the close-button bitmap; the field is nulled so a second call only removes views
        // again.
        removeAllViews();
        if (closeBitmap != null){
            closeBitmap.recycle();
            closeBitmap = null;
        }
    }

    private boolean canMove;

    public void setCanMove(boolean canMove) {
        this.canMove = canMove;
    }

    class RotatingImageView extends ImageView {

        private float rotation;
        private Paint paint;

        public RotatingImageView(Context context) {
            super(context);
            setScaleType(ScaleType.CENTER_CROP);
            paint = new Paint();
            paint.setColor(context.getResources().getColor(R.color.mix_image_background));
            paint.setStrokeWidth(context.getResources().getDimension(R.dimen.mix_image_border_size));
        }

        public void setRotationAngle(float rotation) {
            this.rotation = rotation;
            // Redraws with the new angle.
            invalidate();
        }

        @Override
        public void onDraw(Canvas canvas) {
            canvas.save(Canvas.MATRIX_SAVE_FLAG);
            // Rotates about the view centre (half width and half height); restore undoes it so the
            // rotation does not carry into later draws on this canvas.
            canvas.rotate(rotation, this.getWidth() >> 1, this.getHeight() >> 1);

            super.onDraw(canvas);

            canvas.restore();
        }
    }
}
